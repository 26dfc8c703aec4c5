package io.weldero.mobile.core.models

import androidx.annotation.Keep

/** The reward given when a rewarded ad is hidden. */
@Keep
class RewardModel
