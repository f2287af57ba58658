// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.AbstractList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    private Screens() {}

    /** The screen's widgets; a widget added to the list is added to the screen. */
    public static List<AbstractWidget> getWidgets(Screen screen) {
        return new AbstractList<>() {
            private List<AbstractWidget> widgets() {
                return screen.children().stream()
                        .filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast).toList();
            }

            @Override
            public AbstractWidget get(int i) {
                return widgets().get(i);
            }

            @Override
            public int size() {
                return widgets().size();
            }

            @Override
            public void add(int i, AbstractWidget w) {
                screen.addRenderableWidget(w);
            }
        };
    }
}
