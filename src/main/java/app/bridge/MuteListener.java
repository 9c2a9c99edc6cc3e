/*
 * A callback pair for mute and unmute signals, with no arguments.
 */
package app.bridge;

public interface MuteListener {

	void unmute();

	void mute();

}
