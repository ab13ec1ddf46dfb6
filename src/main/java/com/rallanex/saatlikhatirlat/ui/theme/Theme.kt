/*
 * Wraps Compose content in MaterialTheme with one dark color scheme built from the palette, with
 * no light scheme or switch on system setting.
 */
package com.rallanex.saatlikhatirlat.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not listed here keep darkColorScheme's default values.
 */
private val DarkColorScheme = darkColorScheme(
    primary = PrimaryIndigo,
    onPrimary = TextPrimary,
    secondary = AccentEmerald,
    onSecondary = TextPrimary,
    tertiary = AccentSky,
    background = DarkBackground,
    onBackground = TextPrimary,
    surface = DarkSurface,
    onSurface = TextPrimary,
    surfaceVariant = DarkCard,
    outline = DarkBorder
)

@Composable
fun SaatlikHatirlaticiTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DarkColorScheme,
        content = content
    )
}
