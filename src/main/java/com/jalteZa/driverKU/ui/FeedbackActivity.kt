/*
 * Displays the feedback layout; all behaviour comes from BaseActivity.
 */
package com.jalteZa.driverKU.ui

import com.jalteZa.driverKU.R
import com.jalteZa.driverKU.base.BaseActivity

class FeedbackActivity : BaseActivity(R.layout.activity_feedback) {
}
