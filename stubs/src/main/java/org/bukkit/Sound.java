/* Stand-in for the Bukkit/Spigot API: the sounds CapAFK plays. */
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_USE, UI_BUTTON_CLICK
}
