/*
 * Extension functions that shorten common Android view chores. They toggle visibility, edit
 * margins, padding and size through layout params, load images with Glide, and turn listener
 * interfaces into lambdas. They also move focus and the soft keyboard, and draw a view into a
 * bitmap. Layout edits read the view's layoutParams, change them in place and assign them back,
 * which is what makes the view lay out again. Glide loaders start a request from
 * GlideApp.with(this) (or Glide.with), add placeholders, transforms or a caller's lambda, and call
 * into() last, which starts the load. No state is kept between calls.
 */
package com.dalvator.common.extensions

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.dalvator.common.BaseCommonContext
import com.dalvator.common.R
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.imageloader.GlideApp
import com.dalvator.imageloader.GlideRequest

import java.io.File

fun View.isVisible():Boolean{
    return visibility == View.VISIBLE
}

fun View.isInvisible():Boolean{
    return visibility == View.INVISIBLE
}

fun View.isGone():Boolean{
    return visibility == View.GONE
}

fun View.beVisible(){
    visibility = View.VISIBLE
}

fun View.beGone(){
    visibility = View.GONE
}

fun View.beInvisible(){
    visibility = View.INVISIBLE
}

/**
 * A false argument hides the view with GONE, not INVISIBLE, so it gives up its layout space.
 */
fun View.beVisibleIf(beVisible: Boolean) = if (beVisible) beVisible() else beGone()

/**
 * A false argument makes the view VISIBLE; it never sets GONE.
 */
fun View.beInvisibleIf(beInvisible: Boolean) = if (beInvisible) beInvisible() else beVisible()

fun View.beGoneIf(beGone: Boolean) = if (beGone) beGone() else beVisible()

/**
 * A null callback removes the click listener. Otherwise the lambda is wrapped in a
 * NoDoubleClickListener built with 500 as its scope.
 */
fun View.setNoDoubleClickCallback(callback: ((View) -> Unit)?) {
    setOnClickListener(if (callback == null) null else object : NoDoubleClickListener(500) {
        override fun onNoDoubleClick(v: View) = callback.invoke(v)
    })
}

/**
 * Same as the overload above, but the caller passes the scope that goes to NoDoubleClickListener.
 */
fun View.setNoDoubleClickCallback(callback: ((View) -> Unit)?, clickScope: Long) {
    setOnClickListener(if (callback == null) null else object : NoDoubleClickListener(clickScope) {
        override fun onNoDoubleClick(v: View) = callback.invoke(v)
    })
}

/**
 * Does nothing unless the current params are MarginLayoutParams, for example when they are null or
 * plain ViewGroup.LayoutParams. Assigning the params back asks the view to lay out again.
 */
fun View.setMargin(left: Int, top: Int, right: Int, bottom: Int) {
    val layoutParam = layoutParams
    if (layoutParam is ViewGroup.MarginLayoutParams) {
        layoutParam.leftMargin = left
        layoutParam.rightMargin = right
        layoutParam.topMargin = top
        layoutParam.bottomMargin = bottom
        layoutParams = layoutParam
    }
}

/**
 * Changes only the left margin and keeps the other three. Like setMargin, it does nothing without
 * MarginLayoutParams.
 */
fun View.setMarginLeft(left: Int) {
    val layoutParam = layoutParams
    if (layoutParam is ViewGroup.MarginLayoutParams) {
        layoutParam.leftMargin = left
        layoutParams = layoutParam
    }
}

fun View.setMarginBottom(bottom: Int) {
    val layoutParam = layoutParams
    if (layoutParam is ViewGroup.MarginLayoutParams) {
        layoutParam.bottomMargin = bottom
        layoutParams = layoutParam
    }
}

fun View.setMarginTop(top: Int) {
    val layoutParam = layoutParams
    if (layoutParam is ViewGroup.MarginLayoutParams) {
        layoutParam.topMargin = top
        layoutParams = layoutParam
    }
}

/**
 * Does the same as setMarginRight below. Callers may use either name.
 */
fun View.setViewMarginRight(right: Int) {
    val layoutParam = layoutParams
    if (layoutParam is ViewGroup.MarginLayoutParams) {
        layoutParam.rightMargin = right
        layoutParams = layoutParam
    }
}
fun View.setMarginRight(right: Int) {
    val layoutParam = layoutParams
    if (layoutParam is ViewGroup.MarginLayoutParams) {
        layoutParam.rightMargin = right
        layoutParams = layoutParam
    }
}

/**
 * Each padding helper passes the view's current values for the sides it does not change. For
 * example, setTopPadding(8) keeps paddingLeft, paddingRight and paddingBottom.
 */
fun View.setLRPadding(left: Int, right: Int) = setPadding(left, paddingTop, right, paddingBottom)
fun View.setTBPadding(top: Int, bottom: Int) = setPadding(paddingLeft, top, paddingRight, bottom)
fun View.setTopPadding(top: Int) = setTBPadding(top, paddingBottom)
fun View.setBottomPadding(bottom: Int) = setTBPadding(paddingTop, bottom)
fun View.setRightPadding(right: Int) = setLRPadding(paddingLeft, right)
fun View.setLeftPadding(left: Int) = setLRPadding(left, paddingRight)

/**
 * Assigns the params back only when width or height really differ, so a repeated call with the
 * same size does not start a new layout pass. The view must already have non-null layoutParams.
 */
fun View.adjustSize(width: Int, height: Int) {
    val lp = layoutParams
    if (lp.width != width || lp.height != height) {
        lp.width = width
        lp.height = height
        layoutParams = lp
    }
}

/**
 * Unlike adjustSize, this always assigns the params back, even when the height has not changed.
 */
fun View.adjustHeight(height: Int) {
    val lp = layoutParams
    lp.height = height
    layoutParams = lp
}

fun View.adjustWidth(width: Int) {
    val lp = layoutParams
    lp.width = width
    layoutParams = lp
}


fun TextView.setTextColorRes(@ColorRes colorRes: Int) {
    setTextColor(ContextCompat.getColor(context, colorRes))
}

/**
 * getDimension returns the resource already scaled to pixels, so the unit is COMPLEX_UNIT_PX to
 * avoid scaling it a second time.
 */
fun TextView.setTextSizeDp(@DimenRes dimenRes: Int) = setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(dimenRes))

/**
 * attachToRoot is false, so this ViewGroup only supplies the layout params for the inflated root.
 * The caller must add the returned view itself.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}

/**
 * The request gets a placeholder and an error drawable first. requestOption can then change or add
 * options before into() starts the load.
 */
fun ImageView.loadFromUrl(url: String?,
                          requestOption: (GlideRequest<Drawable>) -> Unit){
    val request:GlideRequest<Drawable> = GlideApp.with(this)
            .load(url)
            .placeholder(R.drawable.error_img_place)
            .error(R.drawable.error_img_place)
    // Runs before into(), because options set after the load has started would have no effect on
    // it.
    requestOption.invoke(request)
    request.into(this)
}

/**
 * No placeholder or error drawable is set here; only the caller's lambda can add them.
 */
fun ImageView.loadFromRes(resId: Int, requestOption: (GlideRequest<Drawable>) -> Unit){
    val request: GlideRequest<Drawable> = GlideApp.with(this).load(resId)
    requestOption.invoke(request)
    request.into(this)
}

/**
 * 加载图片
 * @param requestOption 自定义参数
 */
fun ImageView.loadFromUrl(imgId: Int, requestOption: (GlideRequest<Drawable>) -> Unit, roundedCorners: Int? = 0, isShowPlaceholder: Boolean = true) {
    val request: GlideRequest<Drawable> = GlideApp.with(this)
            .load(imgId)
    // With isShowPlaceholder false, an empty or failed load shows no fallback drawable.
    if (isShowPlaceholder) {
        request.placeholder(R.drawable.error_img_place)
        request.error(R.drawable.error_img_place)
    }

    // Rounded corners are added only for a positive radius; null or 0 leaves the image unrounded.
    // The caller's lambda runs afterwards and can still change this.
    if (roundedCorners != null) {
        if (roundedCorners > 0) {
            request.roundedCorners(roundedCorners)
        }
    }

    requestOption.invoke(request)
    request.into(this)
}


fun ImageView.loadGif(imgId: Int, requestOption: (GlideRequest<GifDrawable>) -> Unit) {
    val request: GlideRequest<GifDrawable> = GlideApp.with(this).asGif()
            .load(imgId)
            .placeholder(R.drawable.error_img_place)
            .error(R.drawable.error_img_place)
    requestOption.invoke(request)
    request.into(this)
}

/**
 * override(size, size) decodes the GIF to fit a size by size box, and fitCenter keeps its aspect
 * ratio inside that box. For example, size 100 with a 200x100 GIF gives 100x50.
 */
fun ImageView.loading(imgId: Int,size:Int, requestOption: (GlideRequest<GifDrawable>) -> Unit) {
    val request: GlideRequest<GifDrawable> =  GlideApp.with(this).asGif()
            .load(imgId).override(size,size).fitCenter()
    requestOption.invoke(request)
    request.into(this)
}

/**
 * asBitmap decodes to a still Bitmap, so an animated file shows only one frame. No placeholder is
 * set.
 */
fun  ImageView.loadFromFile(file: File?) {
    GlideApp.with(this)
            .asBitmap()
            .load(file)
            .into(this)
}

fun  ImageView.loadBitmap(bitmap: Bitmap?) {
    GlideApp.with(this)
            .asBitmap()
            .load(bitmap)
            .into(this)
}

/**
 * Uses plain Glide rather than GlideApp, so only options from the standard API are available here.
 */
fun  ImageView.showGif(imgId: Int) {
    Glide.with(this)
            .asGif()
            .load(imgId)
            .into(this)
}

/**
 * callback runs once the request succeeds or fails, so callers can hide a progress state either
 * way.
 */
fun ImageView.loadImageFromUrl(url: String?, callback: (() -> Unit)? = null) {
    GlideApp.with(this)
            .load(url)
            .placeholder(R.drawable.error_img_place)
            .error(R.drawable.error_img_place)
            .addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    callback?.invoke()
                    // Returning false lets Glide go on and put the error drawable into the view
                    // itself.
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    callback?.invoke()
                    // Returning false lets Glide set the loaded drawable on the view; the callback
                    // only observes the result.
                    return false
                }

            })
            .into(this)
}

/**
 * CircleCrop is applied through apply() after the listener. The circular default avatar serves as
 * both placeholder and error drawable.
 */
fun ImageView.loadCircularImg(imgId: Int, callback: (() -> Unit)? = null) {
    GlideApp.with(this)
            .load(imgId)
            .placeholder(R.drawable.default_avatar_circular)
            .error(R.drawable.default_avatar_circular)
            .addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    callback?.invoke()
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    callback?.invoke()
                    return false
                }

            })
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(this)
}

fun ImageView.loadCircularImg(url: String?, callback: (() -> Unit)? = null) {
    GlideApp.with(this)
            .load(url)
            .placeholder(R.drawable.default_avatar_circular)
            .error(R.drawable.default_avatar_circular)
            .addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    callback?.invoke()
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    callback?.invoke()
                    return false
                }

            })
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(this)
}

/**
 * The scale type is set on the view because Glide transforms change only the loaded image.
 * CENTER_CROP then also frames the placeholder. The corner radius is whatever DisplayUtils.dp2px
 * returns for 2f with this context.
 */
fun ImageView.loadUserIcon(url: String?) {
    scaleType = ImageView.ScaleType.CENTER_CROP
    GlideApp.with(this)
            .load(url)
            .placeholder(R.drawable.icon_user_default)
            .error(R.drawable.icon_user_default)
            .transform(CenterCrop(), RoundedCorners(DisplayUtils.dp2px(context, 2f)))
            .into(this)
}

fun ImageView.loadUserIcon(imgId: Int) {
    scaleType = ImageView.ScaleType.CENTER_CROP
    GlideApp.with(this)
            .load(imgId)
            .placeholder(R.drawable.icon_user_default)
            .error(R.drawable.icon_user_default)
            .transform(CenterCrop(), RoundedCorners(DisplayUtils.dp2px(context, 2f)))
            .into(this)
}

/**
 * The radius goes straight to roundedCorners without conversion, so it is a pixel value.
 */
fun ImageView.loadRoundImg(imgId: Int, roundingRadius: Int) {
    GlideApp.with(this)
            .load(imgId)
            .placeholder(R.drawable.error_img_place)
            .error(R.drawable.error_img_place)
            .roundedCorners(roundingRadius)
            .into(this)
}

fun ImageView.loadRoundImg(url: String, roundingRadius: Int) {
    GlideApp.with(this)
            .load(url)
            .placeholder(R.drawable.error_img_place)
            .error(R.drawable.error_img_place)
            .roundedCorners(roundingRadius)
            .into(this)
}

fun ImageView.loadRoundImgFromFile(file: File?, roundingRadius: Int) {
    GlideApp.with(this)
            .asBitmap()
            .load(file)
            .roundedCorners(roundingRadius)
            .into(this)
}

/**
 * Works like loadUserIcon, but the caller chooses the value given to dp2px and a different default
 * drawable is used.
 */
fun ImageView.loadUserCircleIcon(url: String?, roundingRadiusDp: Float) {
    scaleType = ImageView.ScaleType.CENTER_CROP
    GlideApp.with(this)
            .load(url)
            .placeholder(R.drawable.icon_user_default_round)
            .error(R.drawable.icon_user_default_round)
            .transform(CenterCrop(), RoundedCorners(DisplayUtils.dp2px(context, roundingRadiusDp)))
            .into(this)
}

/**
 * The same caller resource is the placeholder while loading and the drawable shown on failure.
 */
fun ImageView.loadFromUrl(url: String?, defaultImaRes: Int) {
    GlideApp.with(this)
            .load(url)
            .placeholder(defaultImaRes)
            .error(defaultImaRes)
            .into(this)
}

/**
 * The listener removes itself before calling callback. The callback therefore runs only once, at
 * the first global layout after registration, when the view's size is usually known.
 */
fun View.onGlobalLayout(callback: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            callback.invoke()
        }
    })
}

/**
 * Each call adds another watcher. Text set from code, for example by TextView.clear, also triggers
 * the callback.
 */
fun EditText.afterTextChanged(callback: (Editable?) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) = callback.invoke(s)
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
    })
}

/**
 * Fires from onTextChanged, which runs before afterTextChanged. The callback gets no information
 * about what changed.
 */
fun EditText.setOnTextChanged(callback: () -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = callback.invoke()
    })
}

/**
 * setAnimationListener replaces any listener already set on this Animation, so a second call drops
 * the first callback.
 */
fun Animation.onAnimationEnd(callback: (Animation?) -> Unit) {
    setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) = callback.invoke(animation)
        override fun onAnimationStart(animation: Animation?) {}
    })
}

/**
 * addListener adds to existing listeners. Cancelling the animator also leads to onAnimationEnd, so
 * the callback runs after cancel() as well.
 */
fun ObjectAnimator.onAnimationEnd(callback: (Animator?) -> Unit) {
    addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {}
        override fun onAnimationEnd(animation: Animator?) = callback.invoke(animation)
        override fun onAnimationCancel(animation: Animator?) {}
        override fun onAnimationStart(animation: Animator?) {}
    })
}

/**
 * A null callback still registers a listener, which then does nothing when the set ends.
 */
fun AnimatorSet.onAnimatorSetEnd(callback: ((Animator?) -> Unit)?){
    addListener(object : Animator.AnimatorListener{
        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
            callback?.invoke(animation)
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationStart(animation: Animator?) {
        }

    })
}

/**
 * Only page selection is forwarded. Listeners stack if this is called more than once on the same
 * pager.
 */
fun ViewPager.onPageSelected(callback: (Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) = callback.invoke(position)
    })
}

/**
 * color int ->0xFFFF0000.toInt()
 */
fun ImageView.applyColorFilter(@ColorInt color: Int) {
    // SRC_IN keeps the image's alpha and replaces its colour. Opaque pixels take the given colour
    // and transparent pixels stay transparent.
    setColorFilter(color, PorterDuff.Mode.SRC_IN)
}

/**
 * 加载网络图片，并推迟转场动画
 */
fun ImageView.loadUrlAndPostponeEnterTransition(url: String, activity: FragmentActivity) {
    // The request uses the application context, so it does not follow the view's or the activity's
    // lifecycle. ImageViewBaseTarget receives both the view and the activity.
    val target = ImageViewBaseTarget(this, activity)
    Glide.with(context.applicationContext)
            .load(url)
            .into(target)
}
/**
 * Only an AnimationDrawable is started; any other drawable, or none, is ignored. stopAnim follows
 * the same rule.
 */
fun ImageView.startAnim() {
    if (drawable is AnimationDrawable)
        (drawable as AnimationDrawable).start()
}

fun ImageView.stopAnim() {
    if (drawable is AnimationDrawable)
        (drawable as AnimationDrawable).stop()
}

/**
 * 根据宽比例调整控件自身的尺寸，如果原始图片尺寸无效，但是给出了原始默认比例，则使用该比例进行计算
 */
fun View.adjustSizeByWidth(
        srcWidth: Int,
        srcHeight: Int,
        destWidth: Int,
        defRatio: Float) {
    // Nothing changes unless destWidth is positive. Height is destWidth divided by the source
    // aspect ratio. For example, 400x300 with destWidth 200 gives a ratio of 1.333 and a height of
    // 150. Without valid source sizes and with defRatio 2, the height is 200 / 2 = 100.
    if (destWidth > 0) {
        if (srcWidth > 0 && srcHeight > 0) {
            layoutParams.width = destWidth
            layoutParams.height = (destWidth / (srcWidth * 1.0f / srcHeight)).toInt()
            // The params were changed in place, and assigning them back is what makes the view lay
            // out again.
            layoutParams = layoutParams
        } else if (defRatio > 0) {   //使用默认宽高比进行计算
            layoutParams.width = destWidth
            layoutParams.height = (destWidth / defRatio).toInt()
            layoutParams = layoutParams
        }
    }
}


/**
 * EditText获取焦点
 */
fun EditText.setRequestFocus() {
    // Both flags are set first, because requestFocus does nothing for a view that cannot take
    // focus.
    isFocusable = true
    isFocusableInTouchMode = true
    requestFocus()
}

/**
 * 延迟显示软键盘
 */
fun EditText.showSoftInput() {
    if (context == null) {
        return
    }
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Focus is requested straight away, but the keyboard is shown 200 ms later inside a posted
    // Runnable. SHOW_FORCED asks the input method to show even without a direct user request.
    requestFocus()
    postDelayed(object : Runnable {
        override fun run() {
            imm.showSoftInput(this@showSoftInput, InputMethodManager.SHOW_FORCED)
        }
    }, 200)
}

/**
 * 隐藏软键盘
 */
fun EditText.hideSoftInput() {
    if (context == null) {
        return
    }
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

/**
 * 赋值""
 */
fun TextView.clear() {
    text = ""
}
/**
 * With both sizes above zero, the bitmap is sized from them and measure() receives them as exact
 * measure specs. Otherwise the view's current laid-out width and height are used, and null is
 * returned if either is 0, because the view has not been laid out yet. In both cases layout()
 * repositions the view at 0,0, which changes its layout bounds as a side effect of the capture.
 */
fun View.toBitmap(mWidth: Int = 0, mHeight: Int = 0): Bitmap? {
    val bitmap: Bitmap?
    if (mWidth > 0 && mHeight > 0) {
        bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888)
        // EXACTLY specs force the measured size to the given sizes, whatever the view's own layout
        // params say.
        measure(View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mHeight, View.MeasureSpec.EXACTLY))
        layout(0, 0, mWidth, mHeight)
    } else {
        if (width == 0 || height == 0) {
            return null
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // This branch does not call measure, so it depends on the measurement from the view's last
        // layout pass.
        layout(0, 0, width, height)
    }

    if (bitmap == null) return null
    // The Canvas draws into the new bitmap, so the view and its children are painted into it at
    // the bounds just set.
    draw(Canvas(bitmap))
    return bitmap
}

fun View.removeViewFromParent() {
   // Does nothing when the parent is null or is not a ViewGroup.
   val view = parent as? ViewGroup
    view?.removeView(this)
}

fun View.setBackgroundTint(imgRes: Int, color: Int) {
    // mutate() gives this drawable its own state, so the tint does not spread to other users of
    // the same resource. The theme comes from the application context, not from the view's own
    // context.
    val drawable = resources.getDrawable(imgRes, BaseCommonContext.appContext.theme).mutate()
    DrawableCompat.setTint(DrawableCompat.wrap(drawable), color)
    background = drawable
}

fun ImageView.setTint(imgRes: Int, color: Int) {
    // Same tinting steps as setBackgroundTint, but the result becomes the image content instead of
    // the background.
    val drawable = resources.getDrawable(imgRes, BaseCommonContext.appContext.theme).mutate()
    DrawableCompat.setTint(DrawableCompat.wrap(drawable), color)
    setImageDrawable(drawable)
}

fun ImageView.loadFromUrl(url: String?) {
    val request: GlideRequest<Drawable> = GlideApp.with(this)
            .load(url)
            .placeholder(R.drawable.error_img_place)
            .error(R.drawable.error_img_place)
    request.into(this)
}

/**
 * The same as the lambda overload of this name, minus the caller's customisation step. The
 * rounding and placeholder rules are identical.
 */
fun ImageView.loadFromUrl(imgId: Int, roundedCorners: Int? = 0, isShowPlaceholder: Boolean = true) {
    val request: GlideRequest<Drawable> = GlideApp.with(this)
            .load(imgId)
    if (isShowPlaceholder) {
        request.placeholder(R.drawable.error_img_place)
        request.error(R.drawable.error_img_place)
    }

    if (roundedCorners != null) {
        if (roundedCorners > 0) {
            request.roundedCorners(roundedCorners)
        }
    }
    request.into(this)
}

/**
 * Like loadGif with a lambda, but no customisation step. It shows the animated GIF with the shared
 * placeholder and error drawable.
 */
fun ImageView.loadGif(imgId: Int) {
    val request: GlideRequest<GifDrawable> = GlideApp.with(this).asGif()
            .load(imgId)
            .placeholder(R.drawable.error_img_place)
            .error(R.drawable.error_img_place)
    request.into(this)
}
