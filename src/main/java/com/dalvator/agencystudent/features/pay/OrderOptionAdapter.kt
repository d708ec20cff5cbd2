/*
 * Builds the rows of the pay pages from a mixed list. A row's view type comes from the itemType of
 * a MultiItemEntity item; any other type gets a placeholder row. Binding needs both the holder
 * class and the data class to match, so a mismatched pair leaves the row as it was inflated.
 * Option rows pass taps up to the adapter's item-child click handler.
 */
package com.dalvator.agencystudent.features.pay

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.CashChargeOptionData
import com.dalvator.agencystudent.bean.Transactions
import com.dalvator.agencystudent.core.config.AdapterItemUnKnowViewHolder
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback

/**
 * Rows of the pay pages: the charge options of the top-up grid (CashChargeOptionData, type 4)
 * and the top-up / spending records (Transactions, type 3). A tap on an option is passed to the
 * item-child click listener with the option as data.
 */
class OrderOptionAdapter(list: List<Any>, context: Context) : BaseAdapter(list, context) {

    /**
     * Items that are not MultiItemEntity defer to the base class's type.
     */
    override fun getItemViewTypes(position: Int): Int {
        val itemData = getItemData(position)
        return if (itemData is MultiItemEntity) itemData.itemType else super.getItemViewTypes(position)
    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        // 4 inflates an option row, 3 a record row, and anything else the placeholder row.
        return when (viewType) {
            TYPE_CHARGE_OPTION -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_order_option, parent, false)
                ChargeOptionViewHolder(itemView)
            }
            TYPE_TRANSACTION -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_cash_history, parent, false)
                TransactionViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.view_adapter_item_unknow, parent, false)
                AdapterItemUnKnowViewHolder(itemView)
            }
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val data = getItemData(position)
        // A placeholder holder, or data of another class, is left unbound.
        if (holder is ChargeOptionViewHolder && data is CashChargeOptionData) {
            holder.setViewData(data)
        } else if (holder is TransactionViewHolder && data is Transactions) {
            holder.setViewData(data)
        }
    }

    /**
     * Declared inner so it can reach the adapter's mItemChildClickHandler. TransactionViewHolder
     * needs nothing from the adapter and is nested.
     */
    inner class ChargeOptionViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val costTextView = rootView.findViewById<TextView>(R.id.optionCostTextView)
        private val timeTextView = rootView.findViewById<TextView>(R.id.optionTimeTextView)

        fun setViewData(data: CashChargeOptionData) {
            // Example: cost 30 and time_length 60 show "30元" and "约60分钟".
            costTextView.text = "${data.cost}元"
            timeTextView.text = "约${data.time_length}分钟"
            // The selected state only follows data.isSelected; nothing here changes it on a tap.
            rootView.isSelected = data.isSelected
            // Set again on every bind with the data bound now, so a recycled row reports its
            // current option.
            rootView.setNoDoubleClickCallback {
                mItemChildClickHandler?.invoke(rootView, data)
            }
        }
    }

    class TransactionViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val titleTextView = rootView.findViewById<TextView>(R.id.historyTitleTextView)
        private val timeTextView = rootView.findViewById<TextView>(R.id.historyTimeTextView)
        private val amountTextView = rootView.findViewById<TextView>(R.id.historyAmountTextView)

        /**
         * The _msg fields are shown as given, with no formatting here.
         */
        fun setViewData(data: Transactions) {
            titleTextView.text = data.title
            timeTextView.text = data.created_at_msg
            amountTextView.text = data.amount_msg
        }
    }

    companion object {
        /**
         * Must equal the itemType values the list items report.
         */
        private const val TYPE_TRANSACTION = 3
        private const val TYPE_CHARGE_OPTION = 4
    }
}
