/*
 * Dialog fragment with the proof-of-transaction layout and no behavior of its own.
 */
package com.jalteZa.driverKU.ui.fragment.order

import com.jalteZa.driverKU.R
import com.jalteZa.driverKU.base.BaseDialogFragment

class ProofTransactionFragment : BaseDialogFragment(R.layout.fragment_proof_transaction) {

}
