/*
 * Builds the app's text styling from bundled font resources. Four font families are declared
 * first, and two aliases pick the serif and sans families. The aliases feed the Material 3
 * Typography and two standalone styles used outside the Material slots. Most Typography slots bake
 * in a color constant from this package, while the two standalone styles set none.
 */
package com.caltatix.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.caltatix.app.R

// Font families
val InterFontFamily = FontFamily(
    Font(R.font.inter_regular, FontWeight.Normal),
    Font(R.font.inter_medium, FontWeight.Medium),
    Font(R.font.inter_semibold, FontWeight.SemiBold),
    Font(R.font.inter_bold, FontWeight.Bold)
)

/**
 * Both files are registered at Normal weight, upright and italic. Compose serves any other weight
 * requested from this family by matching it to the closest registered weight.
 */
val InstrumentSerif = FontFamily(
    Font(R.font.instrument_serif, FontWeight.Normal),
    Font(R.font.instrument_serif_italic, FontWeight.Normal, style = FontStyle.Italic)
)

/**
 * Four entries across two font sources: Normal and Medium are upright, and the only italic entry
 * is instrument_serif_italic. An italic request at either weight therefore resolves to that file.
 */
val BoskaFontFamily =
    FontFamily(
        Font(R.font.boska_regular, FontWeight.Normal),
        Font(R.font.boska_medium, FontWeight.Medium),
        Font(R.font.instrument_serif, FontWeight.Normal),
        Font(R.font.instrument_serif_italic, FontWeight.Normal, style = FontStyle.Italic)
    )

/**
 * SemiBold is not registered here, so a SemiBold request resolves to the closest registered weight
 * under Compose's font matching.
 */
val OutfitFontFamily =
    FontFamily(
        Font(R.font.outfit_regular, FontWeight.Normal),
        Font(R.font.outfit_medium, FontWeight.Medium),
        Font(R.font.outfit_bold, FontWeight.Bold)
    )

// Aliases used throughout the app
val EditorialSerif = InstrumentSerif
/**
 * Every Typography slot and standalone style below reads these aliases. Reassigning one restyles
 * all its users at once: the serif alias covers the display, headline and hero styles, and the
 * sans alias covers the rest.
 */
val EditorialSans = InterFontFamily

/**
 * Slots not passed here (displaySmall, headlineLarge, headlineSmall, labelSmall) keep Material 3's
 * defaults, including its default font family. Each style here sets a color. Compose's Text uses
 * the style color unless a color argument is passed, so these slots ignore LocalContentColor, for
 * example inside a Button. Line heights are about 1.5 times the font size, e.g. bodyLarge 14sp →
 * 21sp.
 */
val Typography =
    Typography(
        // Large display — Instrument Serif Regular
        displayLarge =
            TextStyle(
                fontFamily = EditorialSerif,
                fontSize = 48.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 54.sp,
                letterSpacing = (-0.5).sp,
                color = TextPrimary
            ),
        // Screen titles — Instrument Serif Regular
        displayMedium =
            TextStyle(
                fontFamily = EditorialSerif,
                fontSize = 34.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 40.sp,
                letterSpacing = (-0.25).sp,
                color = TextPrimary
            ),
        // Headlines — Instrument Serif Regular
        headlineMedium =
            TextStyle(
                fontFamily = EditorialSerif,
                fontSize = 26.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 34.sp,
                color = TextPrimary
            ),
        // Section headers
        titleLarge =
            TextStyle(
                fontFamily = EditorialSans,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 24.sp,
                letterSpacing = 0.1.sp,
                color = TextPrimary
            ),
        titleMedium =
            TextStyle(
                fontFamily = EditorialSans,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 22.sp,
                letterSpacing = 0.1.sp,
                color = TextPrimary
            ),
        titleSmall =
            TextStyle(
                fontFamily = EditorialSans,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 16.sp,
                letterSpacing = 0.8.sp,
                color = TextPrimary
            ),
        // Body text
        bodyLarge =
            TextStyle(
                fontFamily = EditorialSans,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 21.sp,
                letterSpacing = 0.15.sp,
                color = TextPrimary
            ),
        bodyMedium =
            TextStyle(
                fontFamily = EditorialSans,
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 19.sp,
                letterSpacing = 0.15.sp,
                color = TextSecondary
            ),
        bodySmall =
            TextStyle(
                fontFamily = EditorialSans,
                fontSize = 11.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 16.sp,
                letterSpacing = 0.3.sp,
                color = TextSecondary
            ),
        // Labels — wide tracking
        labelLarge =
            TextStyle(
                fontFamily = EditorialSans,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 16.sp,
                letterSpacing = 1.2.sp,
                color = TerracottaPrimary
            ),
        labelMedium =
            TextStyle(
                fontFamily = EditorialSans,
                fontSize = 9.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 14.sp,
                letterSpacing = 1.5.sp,
                color = TextSecondary
            )
    )

// Hero number style — oversized serif numerals
val HeroNumberStyle =
    TextStyle(
        fontFamily = EditorialSerif,
        fontSize = 76.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 80.sp,
        letterSpacing = (-2).sp
    )

// Stat value — for small stats in stat rows
val StatValueStyle =
    TextStyle(
        fontFamily = EditorialSans,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 24.sp,
        letterSpacing = (-0.5).sp
    )
