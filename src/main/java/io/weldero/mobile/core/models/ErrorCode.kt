package io.weldero.mobile.core.models

import androidx.annotation.Keep

/** Why a load or show failed; [rejectList] carries the config ids rejected so far. */
@Keep
enum class ErrorCode {
    NOT_SUPPORT_AD_FORMAT,
    LOADED_ERROR,
    SHOW_ERROR,
    REJECT_BY_FREQUENCY,
    NO_VIEW_TO_ATTACH;

    /**
     * Each enum constant is one shared instance, so this list is shared by every failure reported
     * with that code.
     */
    var rejectList: MutableList<String> = mutableListOf()
}
