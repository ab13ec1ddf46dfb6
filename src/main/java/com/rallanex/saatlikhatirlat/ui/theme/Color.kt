/*
 * Fixed ARGB colors of the dark palette, read by the color scheme in Theme.kt for backgrounds,
 * surfaces, accents and text shades.
 */
package com.rallanex.saatlikhatirlat.ui.theme

import androidx.compose.ui.graphics.Color

// Koyu tema paleti
val DarkBackground = Color(0xFF090D16)
val DarkSurface = Color(0xFF131B2E)
val DarkCard = Color(0xFF1E293B)
val DarkBorder = Color(0xFF334155)
val PrimaryIndigo = Color(0xFF6366F1)
val PrimaryIndigoLight = Color(0xFF818CF8)
val AccentEmerald = Color(0xFF10B981)
val AccentAmber = Color(0xFFF59E0B)
val AccentSky = Color(0xFF38BDF8)
val AccentRose = Color(0xFFF43F5E)
val TextPrimary = Color(0xFFF8FAFC)
val TextSecondary = Color(0xFF94A3B8)
val TextMuted = Color(0xFF64748B)
