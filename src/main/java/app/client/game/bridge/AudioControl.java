package app.client.game.bridge;

public interface AudioControl {

}
