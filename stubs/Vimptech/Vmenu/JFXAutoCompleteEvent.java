/*
 * Stand-in for JFXAutoCompleteEvent of the maker's Vimptech.Vmenu utility library, which no
 * registry serves: JFoenix's selection event, as this package's popup hands it on.
 */
package Vimptech.Vmenu;

import javafx.event.Event;
import javafx.event.EventType;

public class JFXAutoCompleteEvent<T> extends com.jfoenix.controls.events.JFXAutoCompleteEvent<T> {

    public JFXAutoCompleteEvent(EventType<? extends Event> eventType, T object) {
        super(eventType, object);
    }
}
