package com.privora.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionLaunch
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationText
import org.json.JSONObject

@Suppress("unused")
open class pdfdocument 
{
	// Being sealed makes the `when` in getPDRectangle exhaustive, so each new item type needs its
	// own branch there.
	sealed interface PDFPageItem


	private fun getPDRectangle(page: PDPage, item: PDFPageItem): PDRectangle? {
		return when (item) {
			is Annotation -> {
				// Annotations always get a fixed 50 by 50 box at their position, whatever size the
				// item has.
				topLeftRect(page, item.x, item.y, 50f, 50f)
			}
			is Callout -> {
				throw NotImplementedError()
			}
			is EmbeddedFile -> {
				topLeftRect(page, item.x, item.y, item.width, item.height)
			}
			is GoToPageArea -> {
				topLeftRect(page, item.x, item.y, item.width, item.height)
			}
			is Line -> {
				// A Line has no rectangle, so callers must handle null.
				null
			}
			is LinkArea -> {
				topLeftRect(page, item.x, item.y, item.width, item.height)
			}
			is LinkToPDFArea -> {
				topLeftRect(page, item.x, item.y, item.width, item.height)
			}
			is Markup -> {
				topLeftRect(page, item.x, item.y, item.width, item.height)
			}
		}

	}

	private fun getRect(obj: JSONObject): RectF {
		val x = obj.getFloat("x")
		val y = obj.getFloat("y")
		val width = obj.getFloat("width")
		val height = obj.getFloat("height")
		// Width and height are converted to right and bottom edges. For example, x = 10 and width
		// = 30 give right = 40.
		return RectF(x, y, x + width, y + height)
	}

	private fun addTemplateRectangle(obj: JSONObject, ars: xojoarray<xojostring>) {
		val x = obj.getFloat("x")
		val y = obj.getFloat("y")
		val width = obj.getFloat("width")
		val height = obj.getFloat("height")
		ars.add(x.toString()())
		ars.add(y.toString()())
		ars.add(width.toString()())
		ars.add(height.toString()())
	}

	private fun handleAddAnnotation(isTemplate: Boolean, item: Annotation, page: PDPage?) {
		if (isTemplate) {
			val ars = xojoarray<xojostring>()
			ars.add(item.message())
			// The marker shows where the free text ends, ahead of the numeric fields.
			ars.add("_ENDTEXT_"())
			ars.add(item.x.toString()())
			ars.add(item.y.toString()())
			addTemplateAction("AddAnnotation", ars)

		} else {
			val textAnnot = PDAnnotationText().apply {
				// Outside template mode a page is required, and a null page throws here.
				rectangle = getPDRectangle(page!!, item)
				contents = item.message
				setOpen(false)
			}
			page.annotations.add(textAnnot)
		}
	}

	private fun handleAddLinkToPDFArea(
		isTemplate: Boolean,
		item: LinkToPDFArea,
		page: PDPage?
	) {
		if (isTemplate) {
			val ars = xojoarray<xojostring>()
			ars.add(item.file.nativepath())
			ars.add("_ENDTEXT_"())
			ars.add(item.x.toString()())
			ars.add(item.y.toString()())
			ars.add(item.width.toString()())
			ars.add(item.height.toString()())
			addTemplateAction("AddLinkToPDFArea", ars)
		} else {
			val launch = PDActionLaunch().apply {
				file = PDComplexFileSpecification().apply {
					file = item.file.nativepath.toString()
				}
			}
			val link = PDAnnotationLink().apply {
				rectangle = getPDRectangle(page!!, item)
				action = launch
			}
			page.annotations.add(link)
		}
	}

	private fun handleClearRectangle(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?) {
		if (isTemplate) {
			val ars = xojoarray<xojostring>()
			addTemplateRectangle(obj, ars)
			addTemplateAction("ClearRect", ars)
		} else {
			val x = obj.getFloat("x")
			val y = obj.getFloat("y")
			val right = x + obj.getFloat("width")
			val bottom = y + obj.getFloat("height")
			canvas?.save()
			canvas?.clipRect(x, y, right, bottom)
			// CLEAR mode erases pixels to transparent inside the current clip. save/restore keeps
			// that clip from narrowing later drawing.
			canvas?.drawColor(0, PorterDuff.Mode.CLEAR)
			canvas?.restore()
		}
	}

	private fun handleClipToPath(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?) {
		// Clipping has no template form, so template mode records nothing for it.
		if (isTemplate) return
		val pathIndex = obj.getInt("index")
		val path = getCachedPath(pathIndex)
		if (path != null) canvas?.clipPath(path)
	}

	private fun handleClipToRectangle(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?) {
		if (isTemplate) return
		canvas?.clipRect(getRect(obj))
	}

	private fun handleDrawLine(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?, paint: Paint?){
		val x1 = obj.getFloat("x1")
		val y1 = obj.getFloat("y1")
		val x2 = obj.getFloat("x2")
		val y2 = obj.getFloat("y2")
		if (isTemplate) {
			val ars = xojoarray<xojostring>()
			ars.add(x1.toString()())
			ars.add(y1.toString()())
			ars.add(x2.toString()())
			ars.add(y2.toString()())
			addTemplateAction("DrawLine", ars)
		} else {
			val path = Path()
			path.moveTo(x1, y1)
			path.lineTo(x2, y2)
			// The stroke style stays set on the shared paint after this call returns.
			paint?.style = Paint.Style.STROKE
			canvas?.drawPath(path, paint!!)
		}
	}

	private fun handleDrawOval(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?, paint: Paint?) {
		if (isTemplate) {
			val ars = xojoarray<xojostring>()
			addTemplateRectangle(obj, ars)
			addTemplateAction("DrawOval", ars)
		} else {
			paint?.style = Paint.Style.STROKE
			canvas?.drawOval(getRect(obj), paint!!)
		}

	}

	private fun handleDrawPath(
		obj: JSONObject,
		isTemplate: Boolean,
		canvas: Canvas?,
		paint: Paint?
	) {
		if (isTemplate) return
		val pathIndex = obj.getInt("index")
		val path = getCachedPath(pathIndex)
		if (path != null) {
			paint?.style = Paint.Style.STROKE
			canvas?.drawPath(path, paint!!)
		}
	}

	private fun handleDrawPicture(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?, paint: Paint?) {
		val index = obj.getInt("index")
		val x = obj.getFloat("x")
		val y = obj.getFloat("y")
		val destWidth = obj.getFloat("destWidth")
		val destHeight = obj.getFloat("destHeight")
		val sourceX = obj.getFloat("sourceX")
		val sourceY = obj.getFloat("sourceY")
		val sourceWidth = obj.getFloat("sourceWidth")
		val sourceHeight = obj.getFloat("sourceHeight")
		// The cached image is read before the template check, so a missing image throws even when
		// only a template action is recorded.
		val img = getCachedImage(index)!!

		if (isTemplate) {
			val pictureQuality = "100"()
			val ars = xojoarray<xojostring>()
			ars.add(index.toString()())
			ars.add(x.toString()())
			ars.add(y.toString()())
			ars.add(destWidth.toString()())
			ars.add(destHeight.toString()())
			ars.add(sourceX.toString()())
			ars.add(sourceY.toString()())
			ars.add(sourceWidth.toString()())
			ars.add(sourceHeight.toString()())
			ars.add(pictureQuality)
			addTemplateAction("DrawPicture", ars)
		} else {
			val bmp = Bitmap.createScaledBitmap(img.getBitmap, img.width.toInt(), img.height.toInt(), true)
			// Shadow is turned off only for the bitmap draw and switched back on afterwards, so
			// shapes drawn later still get it.
			disableShadow(paint!!)

			// With neither destination size given, the bitmap is drawn at its own size, with its
			// top-left corner at x, y.
			if (destWidth <= 0f && destHeight <= 0f) {
				canvas?.drawBitmap(bmp, x, y, paint)
			} else {
				canvas?.save()
				val destRect = Rect()
				destRect.right = destWidth.toInt()
				destRect.bottom = destHeight.toInt()
				var srcRect = Rect()
				var newSourceX: Int
				var newSourceY: Int
				if (sourceX > 0) {
					newSourceX = sourceX.toInt()
					srcRect.left = newSourceX.toInt()
				} else {
					newSourceX = 0
				}
				if (sourceY > 0) {
					newSourceY = sourceY.toInt()
					srcRect.top = newSourceY.toInt()
				} else {
					newSourceY = 0
				}
				// The source rectangle is offset by the clamped source origin. For example,
				// sourceX = 5 and sourceWidth = 20 give left 5 and right 25. A missing
				// sourceHeight falls back to destHeight.
				if (sourceWidth > 0) {
					if (sourceHeight > 0)
					{
						srcRect.left = newSourceX.toInt()
						srcRect.top = newSourceY.toInt()
						srcRect.right = sourceWidth.toInt() + newSourceX
						srcRect.bottom = sourceHeight.toInt() + newSourceY
					} else
					{
						srcRect.left = newSourceX.toInt()
						srcRect.top = newSourceY.toInt()
						srcRect.right = sourceWidth.toInt() + newSourceX
						srcRect.bottom = destHeight.toInt() + newSourceY
					}
					canvas?.translate(x, y)
				} else {
					// srcRect and destRect are now the same Rect object, so every assignment below
					// also changes destRect.
					srcRect = destRect
					if (destHeight <= 0)
					{
						srcRect.right = destWidth.toInt()
						srcRect.bottom = bmp.height
					} else
					{
						srcRect.left = newSourceX.toInt()
						srcRect.top = newSourceY.toInt()
						srcRect.right = destWidth.toInt() + newSourceX
						srcRect.bottom = destHeight.toInt() + newSourceY
					}
					if (destRect.height() <= 0) {
						canvas?.translate(x, y)
					} else {
						canvas?.translate(x - newSourceX, y - newSourceY)
					}
				}
				canvas?.drawBitmap( bmp, srcRect, destRect, paint)
				canvas?.restore()
			}
			activateShadow(paint)

		}
	}

	private fun handleDrawRectangle(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?, paint: Paint?) {
		if (isTemplate) {
			val ars = xojoarray<xojostring>()
			addTemplateRectangle(obj, ars)
			addTemplateAction("DrawRectangle", ars)
		} else {
			paint?.style = Paint.Style.STROKE
			canvas?.drawRect(getRect(obj), paint!!)
		}
	}

	private fun handleDrawRoundRectangle(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?, paint: Paint?) {
		val arcWidth = obj.getFloat("arcWidth")
		val arcHeight = obj.getFloat("arcHeight")
		if (isTemplate) {
			val ars = xojoarray<xojostring>()
			addTemplateRectangle(obj, ars)
			ars.add(arcWidth.toString()())
			ars.add(arcHeight.toString()())

			addTemplateAction("DrawRoundRectangle", ars)
		} else {
			paint?.style = Paint.Style.STROKE
			canvas?.drawRoundRect(getRect(obj), arcWidth, arcHeight, paint!!)
		}
	}

	private var textPaint: TextPaint? = null;
	private var mOutline: Boolean = false
	private fun handleDrawText(obj: JSONObject, isTemplate: Boolean, canvas: Canvas?, paint: Paint) {
		val text = obj.getString("value")
		val x = obj.getFloat("x")
		val y = obj.getFloat("y")
		val wrapWidth = obj.getFloat("wrapWidth")
		val condense = obj.getBoolean("condense")
		if (isTemplate) {
			val ars = xojoarray<xojostring>()
			ars.add(text!!())
			ars.add("_ENDTEXT_"())
			ars.add(x.toString()())
			ars.add(y.toString()())
			ars.add(wrapWidth.toString()())
			ars.add(condense.toString()())
			addTemplateAction("DrawText", ars)
		} else {
			// textPaint copies paint, so the fill or stroke choice below never changes the shared
			// paint. textPaint must already exist, or the `!!` below throws.
			textPaint?.set(paint)
			// mOutline selects outlined text (stroke) or filled text.
			textPaint?.style = if (mOutline) Paint.Style.STROKE else Paint.Style.FILL
			// Plain drawText is used only when there is no wrap width and no condensing. Every
			// other case goes through StaticLayout.
			if (wrapWidth == 0f && !condense) {
				canvas?.drawText(text, x, y, textPaint!!)
			} else {
				val width = wrapWidth.toInt().coerceAtLeast(10000)
				val align = Layout.Alignment.ALIGN_NORMAL
				val myStaticLayout: StaticLayout =
					if (!condense) {
						StaticLayout.Builder.obtain(text, 0, text.length, textPaint!!, width)
							.setAlignment(align)
							.setIncludePad(false)
							.build()
					} else {
						StaticLayout.Builder.obtain(text, 0, text.length, textPaint!!, width)
							.setAlignment(align)
							.setIncludePad(false)
							.setEllipsize(TextUtils.TruncateAt.END)
							.setEllipsizedWidth(width)
							.build()
					}
				canvas?.save()
				// StaticLayout draws from its top edge, while drawText treats y as the baseline.
				// Shifting by the font ascent makes both paths place text against the same y.
				canvas?.translate(x, y - graphics.font!!.ascent.toFloat())
				myStaticLayout.draw(canvas)
				canvas?.restore()
			}
		}
	}
}
