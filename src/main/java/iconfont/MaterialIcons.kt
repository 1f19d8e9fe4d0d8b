package iconfont

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon as Material3Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.takeOrElse

/**
 * Design-system icons named as in the Remix icon set ("close-line", "ri-search-line"). The icon
 * font itself is not part of this build; the icons drawn here are plain line drawings of the few
 * names the app uses. Unknown names draw nothing but keep their slot, like the other icon fonts.
 */
object MaterialIcons {

    private const val PREFIX = "ri-"

    /** The icons by base name (without the "ri-" prefix and the "-line"/"-fill" style suffix). */
    private val icons: Map<String, ImageVector> by lazy {
        mapOf(
            "close" to lineIcon("close") {
                moveTo(6f, 6f); lineTo(18f, 18f)
                moveTo(18f, 6f); lineTo(6f, 18f)
            },
            "search" to lineIcon("search") {
                moveTo(11f, 4f)
                arcTo(7f, 7f, 0f, true, true, 10.99f, 4f)
                moveTo(16f, 16f); lineTo(20f, 20f)
            },
        )
    }

    private fun lineIcon(name: String, pathBuilder: androidx.compose.ui.graphics.vector.PathBuilder.() -> Unit): ImageVector =
        ImageVector.Builder(name = name, defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f)
            .path(
                fill = null,
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 2f,
                strokeLineCap = StrokeCap.Round,
                pathBuilder = pathBuilder,
            )
            .build()

    /** The base name of [name]: trimmed, lower case, without "ri-" and a "-line"/"-fill" suffix. */
    private fun baseName(name: String?): String? {
        if (name.isNullOrBlank()) return null
        return name.trim().lowercase().removePrefix(PREFIX).removeSuffix("-line").removeSuffix("-fill")
    }

    /** The icon named [name], or null when there is none. */
    fun findIcon(name: String?): ImageVector? = baseName(name)?.let { icons[it] }

    /** Draws the icon [name] at [fontSize] (the size the font glyph would have) in [color]. */
    @Composable
    fun Icon(
        name: String,
        modifier: Modifier = Modifier,
        fontSize: TextUnit = 24.sp,
        color: Color = Color.Unspecified,
    ) {
        val size = with(LocalDensity.current) { fontSize.takeOrElse { 24.sp }.toDp() }
        val icon = findIcon(name)
        if (icon == null) {
            Box(modifier.size(size))
            return
        }
        Material3Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = modifier.size(size),
            tint = if (color == Color.Unspecified) Color.Black else color,
        )
    }

    /** [Icon] with the size named [size]. */
    @Composable
    fun Icon(name: String, size: TextUnit, color: Color = Color.Unspecified, modifier: Modifier = Modifier) =
        Icon(name = name, modifier = modifier, fontSize = size, color = color)

    /** [Icon] for a design-system icon code, tinted with [tint]. */
    @Composable
    fun DesignSystemIcon(iconCode: String, modifier: Modifier = Modifier, fontSize: TextUnit = 24.sp, tint: Color = Color.Unspecified) =
        Icon(name = iconCode, modifier = modifier, fontSize = fontSize, color = tint)
}
