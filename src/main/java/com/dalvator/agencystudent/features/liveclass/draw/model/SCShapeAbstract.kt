/*
 * Defines the integer type codes for every kind of drawable shape on the live-class board, grouped
 * by numeric range: free drawing at -1, generic and board-operation codes below 1000, arrows and
 * brackets from 1000, geometry from 2000, mechanics and physics from 3000, chemistry apparatus
 * from 4000 and music notation from 5000. The abstract class holds only a companion object of
 * const vals, so callers reach the codes as SCShapeAbstract.kShapeX without any instance. Because
 * Kotlin inlines const vals at compile time, a changed value only takes effect in code compiled
 * against the new value.
 */
package com.dalvator.agencystudent.features.liveclass.draw.model

/**
 * 所有图形类型
 *
 * # 图形类型
 * - 通用图形： *`0 ~ 999`*
 * - 科技类图形： *`1000 ~ 4999`*
 * - 化学仪器图形： *`4000 ~ 4999`*
 * - 音乐类图形： *`5000 ~ 5999`*
 */
abstract class SCShapeAbstract {
    /**
     * Every member is a compile-time Int. The codes are plain Ints rather than an enum, so any Int
     * can be passed where a shape code is expected, and nothing here checks it against the defined
     * constants.
     */
    companion object {
        /**
         * This is the only negative code, so it falls outside every range listed in the class
         * comment, and a test such as type >= 0 separates free drawing from all predefined shapes.
         */
        const val kShapeFreeDraw: Int = -1 // 自由绘制

        /**
         * 0 is the base of the generic range, which also holds the board-operation codes 100 to
         * 102 declared further down.
         */
        const val kShapeGeneric: Int = 0         //通用
        const val kShapeDrawingImageBlock: Int = 1000 //画板生成的图片，不允许操作

        // -----------------------------------------------------------------------
        // ---------------------------- 几何图形类型 ------------------------------
        // -----------------------------------------------------------------------
        const val kShapePoint: Int = 2200//孤立点
        /**
         * The line variants 2201 to 2204 follow the isolated point at 2200 in one consecutive run,
         * and the angle at 2205 closes that group.
         */
        const val kShapeLine: Int = 2201//直线
        const val kShapeLineDotted: Int = 2202//虚线
        const val kShapeLineSegment: Int = 2203//线段
        const val kShapeLineUnidirectional: Int = 2204//单向线段
        const val kShapeAngle: Int = 2205//角
        /**
         * The protractor and table use 2100 and 2101, a separate hundred from the 2200
         * point-and-line group, even though they are declared beside it.
         */
        const val kShapeAngleMeter: Int = 2100//量角器
        const val kShapeTabular: Int = 2101//表格

        /**
         * Axis and coordinate-system codes run from 2000 to 2013. From 2002 on they come in blocks
         * of four per layout (full quadrant, first quadrant, upper half), and each block is
         * ordered plain, marked, coarse mesh, tight mesh. For example, the upper-half tight mesh
         * is 2010 + 3 = 2013.
         */
        const val kShapeAxisLine: Int = 2000 //数轴（无刻度）
        const val kShapeAxisLineMarked: Int = 2001 //数轴（带刻度）
        const val kShapeCoordinateSystem: Int = 2002 //全象限坐标系（无网格线）
        const val kShapeCoordinateSystemMarked: Int = 2003 //全象限坐标系（带刻度）
        const val kShapeCoordinateSystemMeshed: Int = 2004 //全象限坐标系（网格较大）
        const val kShapeCoordinateSystemTightMeshed: Int = 2005 //全象限坐标系（网格较小）
        const val kShapeRightCoordinate: Int = 2006 //第一象限坐标系（无网格线）
        const val kShapeRightCoordinateMarked: Int = 2007 //第一象限坐标系（带刻度）
        const val kShapeRightCoordinateMeshed: Int = 2008 //第一象限坐标系（网格较大）
        const val kShapeRightCoordinateTightMeshed: Int = 2009 //第一象限坐标系（网格较小）
        const val kShapeUpHalfCoordinate: Int = 2010 //上半坐标系（无网格线）
        const val kShapeUpHalfCoordinateMarked: Int = 2011 //上半坐标系（带刻度）
        const val kShapeUpHalfCoordinateMeshed: Int = 2012 //上半坐标系（网格较大）
        const val kShapeUpHalfCoordinateTightMeshed: Int = 2013 //上半坐标系（网格较小）

        /**
         * Flat shapes occupy 2300 to 2317. The triangles 2300 to 2305 come first, so any code in
         * that sub-range is some triangle variant.
         */
        const val kShapeTriangle: Int = 2300 //三角形（三点模式）
        const val kShapeTriangleRight: Int = 2301 //三角形 - 直角三角形（图形内部自动添加直角标记）
        const val kShapeTriangleIsosceles: Int = 2302 //三角形 - 等腰三角形
        const val kShapeTriangleIsoscelesRight: Int = 2303 //三角形 - 等腰直角三角形（图形内部自动添加直角标记）
        const val kShapeTriangleEqualLateral: Int = 2304 //三角形 - 等边三角形
        const val kShapeTriangleFixedAngle: Int = 2305 //三角形 - 锐角可调。三角板（90度30度60度），三角板（90度45度45度）
        /**
         * Square is declared before rectangle but has the larger value, 2308 against 2307. Only
         * the values matter, not the declaration order.
         */
        const val kShapeSquare: Int = 2308 //正方形（跟长方形自动分边识别形状，四边模式）
        const val kShapeRectangle: Int = 2307 //长方形
        const val kShapeRhombus: Int = 2309 //菱形（四边模式）
        const val kShapeParallelogram: Int = 2310 //平行四边形（四边模式）
        const val kShapeTrapezoid: Int = 2311 //梯形（4点模式）
        const val kShapeTrapezoidRight: Int = 2312 //梯形 - 直角梯形（图形内部自动添加直角标记）
        const val kShapeTrapezoidIsosceles: Int = 2313 //梯形 - 等腰梯形
        const val kShapePolygon: Int = 2314 //多边形（N点模式）
        const val kShapeCircle: Int = 2315 //圆形（圆心，圆上的点，2点模式）
        const val kShapePartialCircle: Int = 2316 //部分圆（圆心，起始点，末尾点，半径点 4点模式）
        const val kShapeEllipse: Int = 2317 //椭圆（长轴，短轴，2点模式）

        /**
         * Solids take 2400 to 2407, a hundred of their own after the flat shapes.
         */
        const val kShapeCuboid: Int = 2400 // 长方体
        const val kShapeCube: Int = 2401 // 正方体
        const val kShapeGlobe: Int = 2402 // 球体
        const val kShapeCylinder: Int = 2403 // 圆柱体
        const val kShapeCone: Int = 2404 // 圆锥体
        const val kShapeTrianglePyramid: Int = 2405 // 三棱锥（底面三边任意，默认等边）
        const val kShapePrismTriangle: Int = 2406 // 三棱柱 （底面三边三角形，默认等边）
        const val kShapeSquarePyramid: Int = 2407 // 四棱锥（底面默认四边形，每条边任意）

        /**
         * 2306 sits in the gap between the last triangle (2305) and the rectangle (2307), so it
         * lies inside the flat-shape range even though it is declared after the solids.
         */
        const val kShape4Edges:Int = 2306 // 利用四边模式画Shape

        // 函数
        const val kShapeLinear: Int = 2500//线性函数
        /**
         * Function graphs run from 2500 to 2515 without gaps.
         */
        const val kShapeHyperbola: Int = 2501//反比例函数
        const val kShapeParabola: Int = 2502//二次函数
        const val kShapeCubicCurve: Int = 2503//三次函数
        const val kShapeSquareRoot: Int = 2504 //开平方
        const val kShapeCubicRoot: Int = 2505 // 开立方
        const val kShapeSine: Int = 2506 //正弦函数
        const val kShapeCosine: Int = 2507 //余弦函数
        const val kShapeTangent: Int = 2508 //正切函数
        /**
         * The exponential and logarithm codes alternate by base, exponential on the odd value and
         * logarithm on the next even one: base e is 2509/2510, base 10 is 2511/2512 and base 2 is
         * 2513/2514.
         */
        const val kShapeExpoCurveOnE: Int = 2509 //指数函数（以e为底）
        const val kShapeLogarithmOnE: Int = 2510 //对数函数（以e为底）
        const val kShapeExpoCurveOn10: Int = 2511 //指数函数（以10为底）
        const val kShapeLogarithmOn10: Int = 2512 //对数函数（以10为底）
        const val kShapeExpoCurveOn2: Int = 2513 //指数函数（以2为底）
        const val kShapeLogarithmOn2: Int = 2514 //对数函数（以2为底）
        /**
         * 2515 is the highest geometry code, closing the 2000 to 2515 span.
         */
        const val kShapeXYTote: Int = 2515 //双曲线函数 y 的平方 减x的平方等于1
        // -----------------------------------------------------------------------
        // ---------------------------- 几何图形类型 ------------------------------
        // -----------------------------------------------------------------------

        const val kShapeSlider: Int = 3000 //滑动变阻器
        /**
         * The mechanics apparatus continues the run that starts with the slider at 3000. The
         * weights 3002 to 3007 rise with mass, from 5 g at 3002 to 200 g at 3007.
         */
        const val kShapeLibra: Int = 3001 //天平
        const val kShapeWeight5: Int = 3002 //5g砝码
        const val kShapeWeight10: Int = 3003 //10g砝码
        const val kShapeWeight20: Int = 3004 //20g砝码
        const val kShapeWeight50: Int = 3005 //50g砝码
        const val kShapeWeight100: Int = 3006 //100g砝码
        const val kShapeWeight200: Int = 3007 //200g砝码
        // 类似电线
        const val kShapeRoller1: Int = 3008 //滚轴1
        /**
         * The rollers are consecutive, 3008 to 3010, matching their suffixes 1 to 3.
         */
        const val kShapeRoller2: Int = 3009 //滚轴2
        const val kShapeRoller3: Int = 3010 //滚轴3
        // 单摆
        const val kShapeSimplePendulum: Int = 3011 //单摆（按二点模式）
        // 等臂杠杆
        const val kShapeLever: Int = 3012 //等力臂杠杆（按二点模式），第一点为线段中点，第二点为线段端点
        //粗糙斜面
        const val kShapeSlope: Int = 3013 //斜面（按三点模式），第一点为斜边端点，第二点为坡角点，第三点为一直角边对应高点

        // -----------------------------------------------------------------------
        // ----------------------------- 物理图形类型 -----------------------------
        // -----------------------------------------------------------------------
        const val kShapeMagneticsCoil1: Int = 3200 //线圈1
        /**
         * Electromagnetic and circuit components fill 3200 to 3229 with no gaps.
         */
        const val kShapeMagneticsCoil2: Int = 3201 //线圈2

        // 磁铁
        const val kShapeMagneticsBar1: Int = 3202 //条形磁铁1(圆角)
        const val kShapeMagneticsBar2: Int = 3203 //条形磁铁2（方角）
        /**
         * Suffix and value diverge here: Bar4 is 3204 and Bar3 is 3205. Code that maps numbers to
         * these names must use the constants and not derive one from the other.
         */
        const val kShapeMagneticsBar4: Int = 3204 //条形磁铁4（蹄形）
        const val kShapeMagneticsBar3: Int = 3205 //条形磁铁3（方角）
        // 磁电式电流表
        const val kShapeMagElectron: Int = 3206 //磁电式电流表

        /**
         * Codes 3207 to 3209 are the power sources, each placed with two points according to its
         * comment.
         */
        const val kShapeBatteryDirect1: Int = 3207 //直流电池 （按二点模式）
        const val kShapeBatteryDirect2: Int = 3208 //直流电池（按二点模式）
        const val kShapeBatteryAlternate: Int = 3209 //交流电池 (按二点模式）
        const val kShapeCapacitor: Int = 3210 //电容

        const val kShapeResistor1: Int = 3211 //电阻1
        const val kShapeResistor2: Int = 3212 //电阻2
        const val kShapeResistor3: Int = 3213 //电阻3
        const val kShapeResistor4: Int = 3214 //电阻4
        const val kShapeResistor5: Int = 3215 //电阻5

        const val kShapeTouchEarth: Int = 3216 //接地
        /**
         * Current arrows, voltage symbols and the devices after them continue the 3200 sequence
         * one value at a time, up to the two switches at 3228 and 3229.
         */
        const val kShapeCurrent1: Int = 3217 //电流的箭头1
        const val kShapeCurrent2: Int = 3218 //电流的箭头2
        const val kShapeVoltage1: Int = 3219 //电压1
        const val kShapeVoltage2: Int = 3220 //电压2
        const val kShapeTransformer: Int = 3221 //变压器
        const val kShapeMotor: Int = 3222 //电动机（M）
        const val kShapeRing: Int = 3223 //铃
        const val kShapeBulb: Int = 3224 //灯泡
        const val kShapeBuzzer: Int = 3225 //蜂鸣器
        const val kShapeDiode1: Int = 3226 //发光二极管
        const val kShapeDiode2: Int = 3227 //半导体二极管
        const val kShapeSinglePoleSwitch: Int = 3228 //单刀开关
        const val kShapeSinglePoleDoubleThrowSwitch: Int = 3229 //单刀双掷开关

        //透镜轴：
        const val kShapeLensPostive: Int = 3100 //凸透镜轴
        /**
         * Optics uses 3100 to 3103, between the mechanics hundred (3000s) and the electromagnetic
         * hundred (3200s), although it is declared after both.
         */
        const val kShapeLensNegative: Int = 3101 //凹透镜轴
        //光线：
        const val kShapeRay1: Int = 3102 //光线-放大第一类
        const val kShapeRay2: Int = 3103 //光线-放大第二类
        // -----------------------------------------------------------------------
        // ----------------------------- 物理图形类型 -----------------------------
        // -----------------------------------------------------------------------


        // 填色箭头
        const val kShapeArrowLeft: Int = 1000 //箭头左
        /**
         * The hollow arrows, braces, brackets and the curve fill 1000 to 1009, and the solid
         * arrows continue at 1010 to 1016, so the whole group is one consecutive run.
         */
        const val kShapeArrowRight: Int = 1001 //箭头右
        const val kShapeArrowUp: Int = 1002 //箭头上
        const val kShapeArrowDown: Int = 1003 //箭头下
        const val kShapeArrowTwoSide: Int = 1004 //箭头两侧
        const val kShapeBigParaLeft: Int = 1005 //粗花括号左
        const val kShapeBigParaRight: Int = 1006 //粗花括号右
        const val kShapeBraketsLeft: Int = 1007 //方括号左
        const val kShapeBraketsRight: Int = 1008 //方括号右
        const val kShapeCurve: Int = 1009 // 弧线，双击可以调整曲率

        //实心箭头
        const val kShapeFillArrowUp: Int = 1010 //实心箭头朝上
        const val kShapeFillArrowDown: Int = 1011 //实心箭头朝下
        const val kShapeFillArrowLeft: Int = 1012 //实心箭头朝左
        const val kShapeFillArrowRight: Int = 1013 //实心箭头朝右
        const val kShapeFillArrowDirectionUp: Int = 1014 //实心箭头朝上，末端是三角形
        const val kShapeFillArrowDirectionUpLeft: Int = 1015 //实心箭头朝上左
        const val kShapeFillArrowDirectionUpRight: Int = 1016 //实心箭头朝上右

        /**
         * Codes 100 to 102 lie inside the generic range rather than a subject range, and they
         * describe board operations (cut box on top, paste, floating window) rather than drawn
         * figures.
         */
        const val kShapeCuttingBoxToTop: Int = 100 // 切割框框置顶显示
        const val kShapeCuttingBoxPaste: Int = 101 // 切割框框粘贴
        const val kShapeFloatingImage: Int = 102 // 通用悬浮的窗口

        // ----------------------------------------------  音乐图形  -----------------------------------------------
        const val kShapeMusicLine: Int = 5000 // 音符5条线
        // 二分音符
        const val kShapeMusicNote2 = 5001
        /**
         * The music constants have no explicit type, but each integer literal makes it an Int like
         * the rest. Each note length takes two adjacent codes, the plain form on the odd value and
         * its mirror on the next even one, e.g. quarter note 5003 and mirror 5004.
         */
        const val kShapeMusicNote2Mirror = 5002
        // 四分音符
        const val kShapeMusicNote4 = 5003
        const val kShapeMusicNote4Mirror = 5004
        const val kShapeMusicNote8 = 5005
        const val kShapeMusicNote8Mirror = 5006
        // 十六分音符
        const val kShapeMusicNote16 = 5007
        const val kShapeMusicNote16Mirror = 5008
        const val kShapeMusicNote32 = 5009
        const val kShapeMusicNote32Mirror = 5010
        // 全休止符
        const val kShapeMusicNoteRestWhole = 5011
        /**
         * Rests run from 5011 to 5016 in halving order, whole rest first and thirty-second rest
         * last.
         */
        const val kShapeMusicNoteRest2 = 5012
        // 四分休止符
        const val kShapeMusicNoteRest4 = 5013
        const val kShapeMusicNoteRest8 = 5014
        // 十六分休止符
        const val kShapeMusicNoteRest16 = 5015
        const val kShapeMusicNoteRest32 = 5016
        // 添加高音符号
        const val kShapeMusicNoteLow = 5017
        /**
         * 5017 to 5019 go from low through middle to high. 5020 is the last music code, closing
         * the 5000 to 5020 span.
         */
        const val kShapeMusicNoteMiddle = 5018
        const val kShapeMusicNoteHigh = 5019
        const val kShapeMusicNoteWhole = 5020
        // ----------------------------------------------  音乐图形  -----------------------------------------------

        // ----------------------------------------------  化学仪器  -----------------------------------------------
        // 液-气型
        const val kShapeChemistryAcidDropPipe: Int = 4000
        /**
         * Chemistry apparatus fills 4000 to 4062 with no gaps. The sub-group comments (liquid-gas,
         * solid-liquid, solid-solid, solid-other) mark boundaries at 4010, 4037 and 4045, but
         * nothing in the values themselves encodes the sub-group.
         */
        const val kShapeChemistryAirAcidEquip: Int = 4001
        const val kShapeChemistryAirCollector: Int = 4002
        const val kShapeChemistryAirHandler: Int = 4003
        const val kShapeChemistryAirSqueezer: Int = 4004
        const val kShapeChemistryBottleFilter: Int = 4005
        const val kShapeChemistryBottle: Int = 4006
        const val kShapeChemistryBottleliquidFilter: Int = 4007
        const val kShapeChemistryConeBottle: Int = 4008
        const val kShapeChemistryDownair: Int = 4009
        // 固-液型
        const val kShapeChemistryDropPipe: Int = 4010
        const val kShapeChemistryGoundPan: Int = 4011
        const val kShapeChemistryHardPipe: Int = 4012
        const val kShapeChemistryHornPipe: Int = 4013
        const val kShapeChemistryJuTube: Int = 4014
        const val kShapeChemistryLongneckFilter: Int = 4015
        const val kShapeChemistryMeasureTube: Int = 4016
        const val kShapeChemistryPan: Int = 4017
        const val kShapeChemistryPearFilter: Int = 4018
        const val kShapeChemistryQipuGenerator: Int = 4019
        const val kShapeChemistryRoundBottle: Int = 4020
        const val kShapeChemistrySlimBottle: Int = 4021
        const val kShapeChemistrySolidliquidAir1: Int = 4022
        const val kShapeChemistrySolidliquidAir2: Int = 4023
        const val kShapeChemistrySolidsolidAir: Int = 4024
        const val kShapeChemistrySurfacePan: Int = 4025
        const val kShapeChemsitryThreeneckBottle: Int = 4026
        const val kShapeChemistryTriangleFilter: Int = 4027
        const val kShapeChemistryTube: Int = 4028
        const val kShapeChemistryUpair: Int = 4029
        const val kShapeChemistryUpipe: Int = 4030
        const val kShapeChemistryVaporBottle: Int = 4031
        const val kShapeChemistryVaporPan: Int = 4032
        const val kShapeChemistryVolumeBottle: Int = 4033
        const val kShapeChemistryVolumeUpipe: Int = 4034
        const val kShapeChemistryWashair: Int = 4035
        const val kShapeChemistryWideBottle: Int = 4036
        // 固-固型
        const val kShapeChemistryAlcoholLamp1: Int = 4037
        const val kShapeChemistryAlcoholLamp2: Int = 4038
        const val kShapeChemistryAlcoholLamp3: Int = 4039
        const val kShapeChemistryBoardDrop: Int = 4040
        const val kShapeChemistryDryerDuct: Int = 4041
        const val kShapeChemistryDryerRound: Int = 4042
        const val kShapeChemistryDuct901: Int = 4043
        const val kShapeChemistryDuct902: Int = 4044
        // 固-其他型
        const val kShapeChemistryDuctDucttape: Int = 4045
        const val kShapeChemistryDuctRubber: Int = 4046
        const val kShapeChemistryDuctStraight: Int = 4047
        const val kShapeChemistryDuctT: Int = 4048
        const val kShapeChemistryDuctY: Int = 4049
        const val kShapeChemistryDucttape: Int = 4050
        const val kShapeChemistryNetAsbestos: Int = 4051
        const val kShapeChemistryPanPlier: Int = 4052
        const val kShapeChemistryPlier: Int = 4053
        const val kShapeChemistrySliceGlass: Int = 4054
        const val kShapeChemistrySpoon: Int = 4055
        const val kShapeChemistryStickGlass: Int = 4056
        const val kShapeChemistryTableCircle: Int = 4057
        const val kShapeChemistryTablePlier: Int = 4058
        const val kShapeChemistryTriangleEarth: Int = 4059
        const val kShapeChemistryTubeLong: Int = 4060
        const val kShapeChemistryTubePlier: Int = 4061
        /**
         * 4062 closes the chemistry range. The constant after it is a touch tolerance, not a shape
         * code, even though its value 200 lies numerically inside the generic range.
         */
        const val kShapeChemistryWaterPlier: Int = 4062

        /**
         * 图形触摸延迟容差
         */
        const val SHAPE_TOUCH_DELAY_TOLERANCE: Int = 200
        // ----------------------------------------------  化学仪器  -----------------------------------------------
    }
}
