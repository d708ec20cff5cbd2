/*
 * Shows three linked wheel columns in a dialog that uses the same custom title, confirm and cancel
 * layout as the single-column picker. The second and third columns depend on the rows chosen
 * before them. The data is nested by index: options2Items[i] holds the second-level rows for
 * first-level row i, and options3Items[i][j] holds the third-level rows under those. Confirm makes
 * the picker report its three positions, which are resolved to strings and passed with the indices
 * to okCallBack. Cancel closes the dialog and then runs the optional callback.
 */
package com.dalvator.common.view

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dalvator.common.R
import kotlin.Triple

class ThreeLinkageSlidingChoiceView {


    /**
     * Rebuilt on each show call. The button listeners only use it after build has assigned it.
     */
    lateinit var optionsPicker: OptionsPickerView<String>






    fun show(
        context: Context,
        title: String? = null,
        options1Items: List<String>,
        options2Items : List<List<String>>,
        options3Items: List<List<List<String>>>,
        defaultSelectPosition : Triple<Int,Int,Int>,
        okCallBack: (Int,Int,Int,String, String, String) -> Unit,
        cancelCallBack: (() -> Unit)? = null
    ) {



        optionsPicker = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                // The three indices walk down the nested lists. For example, with options2Items
                // [["C1"],["C2","C3"]] and positions (1,1,0), dataA is options1Items[1], dataB is
                // "C3" and dataC is options3Items[1][1][0].
                val dataA = options1Items.get(options1)
                // The nested lists must line up with the outer index. A missing inner list at any
                // level makes this lookup throw.
                val dataB = options2Items.get(options1).get(option2)
                val dataC = options3Items.get(options1).get(option2).get(options3)
                okCallBack.invoke(options1,option2,options3,dataA,dataB,dataC)

            }


        }).setLayoutRes(R.layout.view_sliding_choice, object : CustomListener {
            override fun customLayout(v: View) {

                val confirmButton: Button = v.findViewById(R.id.confirmButton)
                val cancelButton: Button = v.findViewById(R.id.cancelButton)
                val titleTextView: TextView = v.findViewById(R.id.titleTextView)

                titleTextView.text = title ?: ""

                confirmButton.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // returnData passes the current wheel positions to the select listener
                        // above before the dialog is dismissed.
                        optionsPicker.returnData()
                        optionsPicker.dismiss()
                    }

                })
                cancelButton.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        optionsPicker.dismiss()
                        cancelCallBack?.invoke()
                    }

                })
            }


        }).setSelectOptions(defaultSelectPosition.first,defaultSelectPosition.second,defaultSelectPosition.third)
            .isDialog(true)
            .setOutSideCancelable(false)
            .build()


        // setPicker, unlike setNPicker, links the columns so each one follows the selection before
        // it.
        optionsPicker.setPicker(options1Items,options2Items,options3Items)
        optionsPicker.show()



    }



}
