package adwords.fl.com.awords.Sololearn;

/**
 * EventBus message that tells MainActivity to show or hide its loading indicator.
 */
public class EventContainer {
    public enum EventType {
        DISPLAY_LOADING,
        HIDE_LOADING
    }

    private EventType type;

    public EventContainer(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }
}
