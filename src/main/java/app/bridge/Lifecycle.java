package app.bridge;

public interface Lifecycle {

	void start2();

	void stop();

}
