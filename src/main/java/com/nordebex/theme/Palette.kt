/*
 * Maps the theme's colour categories onto role names. Branding supplies primary and brand, and
 * structural colours supply the neutral, text, surface and border roles. The navigational
 * interactive colours supply the selection handle and the foreground accent. Several roles share
 * one source: neutral.track and neutral.medium both take structural.line, and background.page
 * equals surface.secondary (structural.canvas).
 */
package com.nordebex.theme

/**
 * The colour roles the screens read, each a colour string of the theme's [ColorCategories]. The
 * roles are looked up on every read, so they follow the theme that is provided.
 */
class Palette(colors: ColorCategories) {
    class Value(val value: String)
    class Base(val base: String)
    class Brand(val base: String, val accent: String)
    class Neutral(
        val thumb: String,
        val track: String,
        val field: String,
        val medium: String,
        val light: String,
        val divider: String,
    )
    class Icon(val inactive: String)
    class Selection(val handle: String)
    class Content(val icon: Icon, val selection: Selection, val brand: String, val primary: String)
    class Border(val subtle: String)
    class Surface(val primary: Base, val secondary: Base)
    class Text(val primary: String, val secondary: String)
    class Background(val page: Base)
    class Foreground(val accent: Value)

    private val branding = colors.branding
    private val structural = colors.structural
    private val navigational = colors.interactive.navigational

    val primary = Value(branding.base)
    val brand = Brand(branding.base, branding.highlight)
    val neutral = Neutral(
        thumb = structural.base,
        track = structural.line,
        field = structural.fill,
        medium = structural.line,
        light = structural.fill,
        divider = structural.lineMinor,
    )
    /**
     * In order: the inactive icon is typeMeta, the selection handle is navigational.base, brand is
     * branding.base and primary is typeHeader.
     */
    val content = Content(Icon(structural.typeMeta), Selection(navigational.base), branding.base, structural.typeHeader)
    val border = Border(structural.lineMinor)
    val surface = Surface(Base(structural.container), Base(structural.canvas))
    /**
     * Primary text takes the body type colour and secondary text the subheader one.
     */
    val text = Text(structural.typeBody, structural.typeSubHeader)
    val background = Background(Base(structural.canvas))
    val foreground = Foreground(Value(navigational.base))
}
