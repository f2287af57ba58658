/*
 * Checks the two buttons the mod puts on the title screen. They sit to the right of the top wide
 * button, 24 units apart, and open the atlas and the settings, each of which returns to the title
 * screen. When another widget already takes their place, they move to the left of the wide button.
 */
package org.ralvelin.mapminecraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.Game;
import org.ralvelin.mapminecraft.client.gui.SettingsScreen;
import org.ralvelin.mapminecraft.client.gui.TitleButton;
import org.ralvelin.mapminecraft.client.gui.WorldsScreen;

import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import standin.Host;

/** J2: the atlas and settings buttons on the title screen. */
class TitleButtonsTest {

    /**
     * Collects only the TitleButton widgets of the current screen, in the order the screen holds
     * them.
     */
    private static List<TitleButton> buttons() {
        return Screens.getWidgets(Game.host().mc.gui.screen()).stream()
                .filter(TitleButton.class::isInstance).map(TitleButton.class::cast).toList();
    }

    @Test
    void buttonsRightOfTheTopWideButtonOpenTheAtlasAndSettingsAndComeBack() {
        Host host = Game.host();
        host.title();
        List<TitleButton> b = buttons();
        assertEquals(2, b.size());
        assertEquals(344, b.get(0).getX()); // the top wide button spans 140..340 at y 115
        // 344 + 24 = 368: the second button follows the first at a 24-unit step.
        assertEquals(368, b.get(1).getX());
        assertEquals(115, b.get(0).getY());

        // (350, 120) is 6 units right of and 5 below the first button's corner, so it lands on the
        // atlas button.
        host.click(350, 120, 1);
        assertInstanceOf(WorldsScreen.class, host.mc.gui.screen());
        host.key("ESCAPE");
        assertInstanceOf(TitleScreen.class, host.mc.gui.screen());
        // Returning to the title screen builds it again, and there are still exactly two buttons,
        // not four.
        assertEquals(2, buttons().size());

        host.click(374, 120, 1);
        assertInstanceOf(SettingsScreen.class, host.mc.gui.screen());
        host.click(240, 248, 1); // Done
        assertInstanceOf(TitleScreen.class, host.mc.gui.screen());
    }

    @Test
    void buttonsGoLeftWhenTheirPlaceIsTaken() {
        // This title screen's init also adds a 20-wide button at x 370, y 115, over the second
        // button's slot (368). The pair moves left of the wide button's start at 140: 140 - 24 =
        // 116, then 116 - 24 = 92.
        Game.host().mc.gui.setScreen(new TitleScreen() {
            @Override
            protected void init() {
                super.init();
                addRenderableWidget(new Button(370, 115, 20, 20, Component.literal("?"), () -> {}));
            }
        });
        List<TitleButton> b = buttons();
        assertEquals(116, b.get(0).getX());
        assertEquals(92, b.get(1).getX());
    }
}
