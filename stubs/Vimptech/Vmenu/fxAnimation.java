/*
 * Stand-in for fxAnimation of the maker's Vimptech.Vmenu utility library, which no registry serves.
 */
package Vimptech.Vmenu;

import javafx.util.Duration;

public class fxAnimation {

    public javafx.animation.PauseTransition PauseTransition(double seconds) {
        return new javafx.animation.PauseTransition(Duration.seconds(seconds));
    }
}
