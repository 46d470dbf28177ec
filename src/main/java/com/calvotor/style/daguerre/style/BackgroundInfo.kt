/*
 * Describes an edit background as a type code plus two ints whose meaning depends on the type: a
 * colour or gradient stops, a filter value, or a preset or resource index, with FilterParams
 * present only for the filter type. The companion factories set the type and the preset flag.
 * buildLabel and findPresetIndex map colours back to palette positions to build a text label. The
 * Parcel constructor reads back exactly what writeToParcel writes.
 */
package com.calvotor.style.daguerre.style

import util.ResourceStrings
import util.DeviceSupport

import android.os.Parcel
import android.os.Parcelable

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.calvotor.style.daguerre.activity.EditActivity
import com.calvotor.style.daguerre.model.FilterParams

import com.calvotor.style.daguerre.frame.ColorPalette

import filters.FilterPreset

class BackgroundInfo(val type: Int, val value: Int, val extra: Int) : Parcelable {
    var preset = false
    var filterParams: FilterParams? = null

    /**
     * The third argument becomes extra.
     */
    constructor(value: Int, isDefaultFilter: Int, filterParams: FilterParams) : this(TYPE_FILTER, value, isDefaultFilter) {
        this.filterParams = FilterParams(filterParams)
    }

    /**
     * Reads three ints, then FilterParams only for the filter type, then the preset flag as 0 or
     * 1, matching writeToParcel.
     */
    constructor(`in`: Parcel) : this(`in`.readInt(), `in`.readInt(), `in`.readInt()) {
        if (type == TYPE_FILTER) {
            filterParams = FilterParams(`in`)
        }
        preset = `in`.readInt() != 0
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A negative value, as set by ofDefaultFilter, is replaced by DeviceSupport.getInt(10,
     * "blurRadius").
     */
    val valueOrDefault: Int
        get() = if (value < 0) DeviceSupport.getInt(10, "blurRadius") else value

    /**
     * preset is ignored. When this instance has no filterParams, the other's filterParams are not
     * compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BackgroundInfo) return false
        val otherParams = other
        if (type != otherParams.type || value != otherParams.value || extra != otherParams.extra) return false
        return if (filterParams != null) filterParams!! == otherParams.filterParams else true
    }

    /**
     * Uses the same three ints as equals, so equal objects share a hash; e.g. type 0, value 5 and
     * extra 0 give 155.
     */
    override fun hashCode(): Int {
        return 31 * (31 * type + value) + extra
    }

    /**
     * Joins "0" for preset or "1" otherwise, the type name and a type-specific part. For example,
     * a preset colour at palette slot 3 gives "0_Color_3", and an unmatched colour puts -1 in that
     * slot. type must be 0 to 4 to index TYPE_NAMES.
     */
    fun buildLabel(activity: EditActivity): String {
        val s: String = if (type == TYPE_SOLID_COLOR || type == TYPE_GRADIENT) {
            findPresetIndex(activity, type).toString()
        } else {
            when (type) {
                TYPE_FILTER -> value.toString()
                TYPE_BUILTIN_IMAGE -> FilterPreset.all()[value].name
                TYPE_DEFAULT_IMAGE -> activity.getResources().getResourceEntryName(value)
                else -> ""
            }
        }
        return ResourceStrings.format(
            "%s_%s_%s",
            if (preset) "0" else "1",
            TYPE_NAMES[type],
            s
        )
    }

    /**
     * Returns -1 when type differs from targetType or no entry matches, and colours are resolved
     * through the activity on each call. Solid colours scan palette entries 0 to 58. Gradients
     * scan entries 0 to 73 and must match value to the first stop and extra to the second.
     */
    fun findPresetIndex(activity: FragmentActivity, targetType: Int): Int {
        if (type != targetType) return -1

        val targetId = value
        when (targetType) {
            TYPE_SOLID_COLOR -> {
                for (i in 0..58) {
                    val color = ContextCompat.getColor(activity, ColorPalette.colors[i])
                    if (targetId == color) return i
                }
            }
            TYPE_GRADIENT -> for (i in 0..73) {
                val color1 = ContextCompat.getColor(activity, ColorPalette.gradients[i][0])
                val color2 = ContextCompat.getColor(activity, ColorPalette.gradients[i][1])
                if (targetId == color1 && extra == color2) return i
            }
        }
        return -1
    }

    override fun toString(): String {
        return ResourceStrings.format(
            "BackgroundInfo@%s",
            TYPE_NAMES[type]
        )
    }

    /**
     * For the filter type, filterParams must be set or the !! throws.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeInt(value)
        dest.writeInt(extra)
        if (type == TYPE_FILTER) {
            filterParams!!.writeToParcel(dest, flags)
        }
        dest.writeInt(if (preset) 1 else 0)
    }

    companion object {
        const val TYPE_SOLID_COLOR = 0
        const val TYPE_GRADIENT = 1
        const val TYPE_FILTER = 2
        const val TYPE_BUILTIN_IMAGE = 3
        const val TYPE_DEFAULT_IMAGE = 4

        @JvmField
        val TYPE_NAMES: Array<String> = arrayOf(
            "Color",
            "Gradient",
            "Blur",
            "Patten",
            "Image"
        )

        @JvmField
        val CREATOR: Parcelable.Creator<BackgroundInfo?> = object : Parcelable.Creator<BackgroundInfo?> {
            override fun createFromParcel(`in`: Parcel): BackgroundInfo {
                return BackgroundInfo(`in`)
            }

            override fun newArray(size: Int): Array<BackgroundInfo?> {
                return arrayOfNulls<BackgroundInfo>(size)
            }
        }

        /**
         * Value -1 makes valueOrDefault fall back to DeviceSupport.
         */
        @JvmStatic
        fun ofDefaultFilter(): BackgroundInfo {
            val info = BackgroundInfo(-1, 0, FilterParams.DEFAULT)
            info.preset = true
            return info
        }

        /**
         * isPreset is stored as extra, and the preset flag is set true regardless.
         */
        @JvmStatic
        fun ofDefaultImage(resId: Int, isPreset: Int): BackgroundInfo {
            val info = BackgroundInfo(TYPE_DEFAULT_IMAGE, resId, isPreset)
            info.preset = true
            return info
        }

        /**
         * Not marked preset, so its label starts with "1".
         */
        @JvmStatic
        fun ofColor(color: Int): BackgroundInfo {
            return BackgroundInfo(TYPE_SOLID_COLOR, color, 0)
        }

        @JvmStatic
        fun ofPresetColor(color: Int): BackgroundInfo {
            val info = ofColor(color)
            info.preset = true
            return info
        }

        @JvmStatic
        fun ofNoColor(): BackgroundInfo {
            val info = ofColor(-1)
            info.preset = true
            return info
        }
    }
}
