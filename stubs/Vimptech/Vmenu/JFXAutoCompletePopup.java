/*
 * Stand-in for JFXAutoCompletePopup of the maker's Vimptech.Vmenu utility library, which no
 * registry serves: it hands on to JFoenix's autocomplete popup and gives the selection handler
 * this package's JFXAutoCompleteEvent.
 */
package Vimptech.Vmenu;

import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Node;

public class JFXAutoCompletePopup<T> {

    private final com.jfoenix.controls.JFXAutoCompletePopup<T> popup = new com.jfoenix.controls.JFXAutoCompletePopup<>();

    public ObservableList<T> getSuggestions() {
        return popup.getSuggestions();
    }

    public void show(Node node) {
        popup.show(node);
    }

    public void hide() {
        popup.hide();
    }

    public void setSelectionHandler(EventHandler<JFXAutoCompleteEvent<T>> handler) {
        popup.setSelectionHandler((event) -> handler.handle(new JFXAutoCompleteEvent<>(event.getEventType(), event.getObject())));
    }
}
