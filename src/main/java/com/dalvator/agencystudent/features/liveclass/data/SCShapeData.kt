/*
 * Maps integer shape codes to relative image paths for shape pictures. A single private read-only
 * map, built once when the object is first used, holds each code's path. Each path is assembled
 * from private folder-name constants as subject/category/file.png, or as subject/file.png for
 * music. getImageUrlWithCode is the only public entry: it looks a code up in that map and turns a
 * miss into an empty string, so callers always get a non-null String. Nothing is changed after
 * initialization, so lookups can run in any order and any number of times.
 */
package com.dalvator.agencystudent.features.liveclass.data

/**
 * Being an object, it builds the map once, on first access to any member, not on each lookup.
 */
object SCShapeData {

    /**
     * Top folder for the math group; code 1 is the map's only math entry.
     */
    private const val MATH_STRING = "math"
    private const val MATH_FUNCTION = "function"
    private const val MATH_NUMBER_LINE_AND_COORDINATES = "number_line_and_coordinates"
    private const val MATH_PLANE_GEOMETRY = "plane_geometry"
    private const val MATH_THREE_DIMENSIONAL_GEOMETRY = "three_dimensional_geometry"
    /**
     * Second folder for code 1, giving math/instruments_and_form/shape_image_anglemeter.png.
     */
    private const val MATH_INSTRUMENTS_AND_FORM = "instruments_and_form"

    /**
     * Top folder for codes 2 to 44 and 108 to 112; the chemistry codes 45 to 107 do not use it.
     */
    private const val PHYSICS_STRING = "physics"
    /**
     * Second folder for codes 2 to 12 and 110 to 112; for example, code 111 gives
     * physics/mechanics/shape_image_lever.png.
     */
    private const val PHYSICS_MECHANICS = "mechanics"
    /**
     * Second folder for codes 13 to 16 only.
     */
    private const val PHYSICS_OPTICAL = "optical"
    /**
     * Second folder for codes 17 to 44, 108 and 109. In this block code 22 is written before 21,
     * which has no effect because lookup is by key, not by position.
     */
    private const val PHYSICS_ELECTROMAGNETISM = "electromagnetism"
    /**
     * First folder, not second, for codes 45 to 107, so those paths start with chemistry/ and
     * carry no physics/ prefix; for example, code 45 gives
     * chemistry/test_instruments/shape_image_chemistry_acid_drop_pipe.png.
     */
    private const val PHYSICS_CHEMISTRY = "chemistry"
    /**
     * Second folder for every chemistry code, 45 to 107.
     */
    private const val PHYSICS_TEST_INSTRUMENTS = "test_instruments"

    private const val GENERAL_STRING = "general"
    /**
     * Music entries, codes 113 to 132, use only this folder and no category; for example, code 113
     * gives music/shape_image_music_note_2.png.
     */
    private const val MUSIC_STRING = "music"


    /**
     * Returns a relative path, not a full URL: no scheme, host or leading slash is added here, so
     * the result must be joined to some base location before it can be fetched. The keys cover
     * every integer from 1 to 132 with no gaps, so any code in that range yields a non-empty path.
     * For example, code 27 yields physics/electromagnetism/shape_image_capacitor.png.
     */
    fun getImageUrlWithCode(code: Int): String {
        // Map.get yields null for a code with no entry, such as 0, a negative value or 133. The
        // elvis operator turns that into an empty string, so an empty result is the only sign of
        // an unknown code, and callers should test for emptiness rather than null.
        return maps[code] ?: ""
    }


    /**
     * Object properties are initialized when the object loads, before any call to
     * getImageUrlWithCode can run, so the function's position above this map does not matter. The
     * folder names are const and are inlined into these templates. mapOf returns a read-only Map;
     * if a key were written twice, the later pair would silently replace the earlier one, so a new
     * code needs a number not already in use. Keys are grouped by subject, not sorted (108 to 112
     * sit among the physics entries), and that order has no effect on lookup.
     */
    private val maps = mapOf(

        //math
        1 to "$MATH_STRING/$MATH_INSTRUMENTS_AND_FORM/shape_image_anglemeter.png",

        //physics
        2 to "$PHYSICS_STRING/$PHYSICS_MECHANICS/shape_image_slider.png",
        3 to "$PHYSICS_STRING/$PHYSICS_MECHANICS/shape_image_libra.png",
        4 to "$PHYSICS_STRING/$PHYSICS_MECHANICS/shape_image_weight5.png",
        5 to "$PHYSICS_STRING/$PHYSICS_MECHANICS/shape_image_weight10.png",
        6 to "$PHYSICS_STRING/$PHYSICS_MECHANICS/shape_image_weight20.png",
        7 to "$PHYSICS_STRING/$PHYSICS_MECHANICS/shape_image_weight50.png",
        8 to "$PHYSICS_STRING/$PHYSICS_MECHANICS/shape_image_weight100.png",
        9 to "$PHYSICS_STRING/$PHYSICS_MECHANICS/shape_image_weight200.png",

        10 to "$PHYSICS_STRING/$PHYSICS_MECHANICS/shape_image_roller1.png",
        11 to "$PHYSICS_STRING/$PHYSICS_MECHANICS/shape_image_roller2.png",
        12 to "$PHYSICS_STRING/$PHYSICS_MECHANICS/shape_image_roller3.png",
        110 to "$PHYSICS_STRING/$PHYSICS_MECHANICS/shape_image_simple_pendulum.png",
        111 to "$PHYSICS_STRING/$PHYSICS_MECHANICS/shape_image_lever.png",
        112 to "$PHYSICS_STRING/$PHYSICS_MECHANICS/shape_image_slope.png",

        13 to "$PHYSICS_STRING/$PHYSICS_OPTICAL/shape_image_lens_positive.png",
        14 to "$PHYSICS_STRING/$PHYSICS_OPTICAL/shape_image_lens_negative.png",
        15 to "$PHYSICS_STRING/$PHYSICS_OPTICAL/shape_image_ray1.png",
        16 to "$PHYSICS_STRING/$PHYSICS_OPTICAL/shape_image_ray2.png",

        17 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_magnetics_coil1.png",
        18 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_magnetics_coil2.png",
        19 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_magnetics_bar1.png",
        20 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_magnetics_bar2.png",
        22 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_magnetics_bar4.png",
        21 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_magnetics_bar3.png",
        23 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_mag_electron.png",
        24 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_battery_direct1.png",
        25 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_battery_direct2.png",
        26 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_battery_alternate.png",
        27 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_capacitor.png",
        28 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_resistor1.png",
        29 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_resistor2.png",
        30 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_resistor3.png",
        31 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_resistor4.png",
        32 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_resistor5.png",
        33 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_touch_earth.png",
        34 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_current1.png",
        35 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_current2.png",
        36 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_voltage1.png",
        37 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_voltage2.png",
        38 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_transformer.png",
        39 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_motor.png",
        40 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_ring.png",
        41 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_bulb.png",
        42 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_buzzer.png",
        43 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_diode1.png",
        44 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_diode2.png",
        108 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_switch_single_pole.png",
        109 to "$PHYSICS_STRING/$PHYSICS_ELECTROMAGNETISM/shape_image_switch_single_pole_double_throw.png",

        45 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_acid_drop_pipe.png",
        46 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_air_acid_equip.png",
        47 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_air_collector.png",
        48 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_air_handler.png",
        49 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_air_squeezer.png",
        50 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_bottle_filter.png",
        51 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_bottle.png",
        52 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_bottleliquid_filter.png",
        53 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_cone_bottle.png",
        54 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_downair.png",
        55 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_drop_pipe.png",
        56 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_ground_pan.png",
        57 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_hard_pipe.png",
        58 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_horn_pipe.png",
        59 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_ju_tube.png",
        60 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_longneck_filter.png",
        61 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_measure_tube.png",
        62 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_pan.png",
        63 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_pear_filter.png",
        64 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_qipu_generator.png",
        65 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_round_bottle.png",
        66 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_slim_bottle.png",
        67 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_solidliquid_air1.png",
        68 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_solidliquid_air2.png",
        69 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_solidsolid_air.png",
        70 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_surface_pan.png",
        71 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_threeneck_bottle.png",
        72 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_triangle_filter.png",
        73 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_tube.png",
        74 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_upair.png",
        75 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_upipe.png",
        76 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_vapor_bottle.png",
        77 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_vapor_pan.png",
        78 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_volume_bottle.png",
        79 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_volume_upipe.png",
        80 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_washair.png",
        81 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_wide_bottle.png",
        82 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_alcohol_lamp1.png",
        83 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_alcohol_lamp2.png",
        84 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_alcohol_lamp3.png",
        85 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_board_drop.png",
        86 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_dryer_duct.png",
        87 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_dryer_round.png",
        88 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_duct_901.png",
        89 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_duct_902.png",
        90 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_duct_ducttape.png",
        91 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_duct_rubber.png",
        92 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_duct_straight.png",
        93 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_duct_t.png",
        94 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_duct_y.png",
        95 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_ducttape.png",
        96 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_net_asbestos.png",
        97 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_pan_plier.png",
        98 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_plier.png",
        99 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_slice_glass.png",
        100 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_spoon.png",
        101 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_stick_glass.png",
        102 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_table_circle.png",
        103 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_table_plier.png",
        104 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_triangle_earth.png",
        105 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_tube_long.png",
        106 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_tube_plier.png",
        107 to "$PHYSICS_CHEMISTRY/$PHYSICS_TEST_INSTRUMENTS/shape_image_chemistry_water_plier.png",

        //music
        113 to "$MUSIC_STRING/shape_image_music_note_2.png",
        114 to "$MUSIC_STRING/shape_image_music_note_2_mirror.png",
        115 to "$MUSIC_STRING/shape_image_music_note_4.png",
        116 to "$MUSIC_STRING/shape_image_music_note_4_mirror.png",
        117 to "$MUSIC_STRING/shape_image_music_note_8.png",
        118 to "$MUSIC_STRING/shape_image_music_note_8_mirror.png",
        119 to "$MUSIC_STRING/shape_image_music_note_16.png",
        120 to "$MUSIC_STRING/shape_image_music_note_16_mirror.png",
        121 to "$MUSIC_STRING/shape_image_music_note_32.png",
        122 to "$MUSIC_STRING/shape_image_music_note_32_mirror.png",
        123 to "$MUSIC_STRING/shape_image_music_note_rest_whole.png",
        124 to "$MUSIC_STRING/shape_image_music_note_rest_2.png",
        125 to "$MUSIC_STRING/shape_image_music_note_rest_4.png",
        126 to "$MUSIC_STRING/shape_image_music_note_rest_8.png",
        127 to "$MUSIC_STRING/shape_image_music_note_rest_16.png",
        128 to "$MUSIC_STRING/shape_image_music_note_rest_32.png",
        129 to "$MUSIC_STRING/shape_image_music_note_low.png",
        130 to "$MUSIC_STRING/shape_image_music_note_middle.png",
        131 to "$MUSIC_STRING/shape_image_music_note_high.png",
        132 to "$MUSIC_STRING/shape_image_music_note_whole.png",

        )

}
