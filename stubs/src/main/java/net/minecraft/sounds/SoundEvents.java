// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent UI_BUTTON_CLICK = new SoundEvent(Identifier.withDefaultNamespace("ui.button.click"));
    public static final SoundEvent BOOK_PAGE_TURN = new SoundEvent(Identifier.withDefaultNamespace("item.book.page_turn"));

    private SoundEvents() {}
}
