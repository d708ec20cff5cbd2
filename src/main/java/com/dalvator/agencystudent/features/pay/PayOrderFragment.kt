/*
 * Runs the top-up screen. It loads the account balance and the list of charge amounts through
 * PayOrderViewModel, lets the user pick one amount and either AliPay or WXPay, then asks the view
 * model for an order and passes the returned order to the matching payment helper. When a target
 * user id is passed in the arguments, the screen charges another student and hides the viewer's
 * own balance views. Results come back through the observers set up in initViewModel, so those
 * observers and the listeners must exist before initView and refreshData run. A successful payment
 * broadcasts KEY_UPDATE_USER_BALANCE, which this fragment also observes so that it reloads the
 * balance and the options.
 */
package com.dalvator.agencystudent.features.pay

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.bean.CashChargeOptionData
import com.dalvator.agencystudent.bean.CashChargeOptions
import com.dalvator.agencystudent.bean.OrderByAliPayEntity
import com.dalvator.agencystudent.bean.OrderByWechatPayEntity
import com.dalvator.agencystudent.bean.UserAccount
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.agencystudent.core.base.StudentBaseFragment
import com.dalvator.agencystudent.core.di.viewmodel.PayOrderViewModel
import com.dalvator.agencystudent.core.navigation.Navigator
import com.dalvator.agencystudent.features.pay.utils.AliPay
import com.dalvator.agencystudent.features.pay.utils.PayListener
import com.dalvator.agencystudent.features.pay.utils.WXPay
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.myFormatDecimalPlace
import com.dalvator.common.extensions.myToDouble
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.Logger
import kotlinx.android.synthetic.main.fragment_pay_order.*
import org.koin.android.viewmodel.ext.android.viewModel

class PayOrderFragment : StudentBaseFragment(), ObserverFunction<Any> {

    companion object {
        /**
         * Stores the three values in a Bundle under the same keys that onViewCreated reads back. A
         * null or empty target user id makes the screen show the logged-in user's own account.
         */
        fun newInstance(
            targetUser: String?,
            userName: String?,
            userPhone: String?
        ): PayOrderFragment {
            val fragment = PayOrderFragment()
            val bundle = Bundle()
            bundle.putString("targetUserId", targetUser)
            bundle.putString("targetUserName", userName)
            bundle.putString("targetUserPhone", userPhone)
            fragment.arguments = bundle
            return fragment
        }


        /**
         * These are the values payType can take. The top-up button starts a request only for these
         * two, so any other value makes the button do nothing.
         */
        const val PAY_TYPE_ALIPAY = 1
        const val PAY_TYPE_WXPAY = 2

    }

    private val payOrderViewModel by viewModel<PayOrderViewModel>()

    //1是支付宝 2是微信
    private var payType = PAY_TYPE_WXPAY

    /**
     * Set to true in both payment success callbacks; nothing in this class reads it back.
     */
    var mIsPayComplete = false

    /**
     * Amount of the selected charge option, sent with each order request. It stays 0 until the
     * options load or an item is clicked.
     */
    private var mAmount: Long = 0

    /**
     * Only the first refresh shows the progress indicator, so later refreshes triggered by a
     * payment reload without it.
     */
    private var isFirstRequest = true

    private val mAdapter: OrderOptionAdapter

    private var targetUserId: String? = null
    private var targetUserName: String? = null
    private var targetUserPhone: String? = null

    init {
        // The adapter starts with an empty list and the application context; the real options
        // arrive later through setData in handleCashChargeOptionSuccess.
        mAdapter = OrderOptionAdapter(listOf(), StudentApplication.appContext)
    }

    override fun layoutId(): Int {
        return R.layout.fragment_pay_order
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and removed in onDestroyView, so balance notifications trigger a refresh
        // only while the view exists.
        ObservableManager.get().registerObserver("KEY_UPDATE_USER_BALANCE", this)
        targetUserId = arguments?.getString("targetUserId")
        targetUserName = arguments?.getString("targetUserName")
        targetUserPhone = arguments?.getString("targetUserPhone")

        // The order matters: initListener must install the pay-type click handlers before initView
        // calls callOnClick on the WeChat row.
        initViewModel()
        initListener()
        initView()
        refreshData()

    }

    private fun initViewModel() {
        observe(payOrderViewModel.payOrderByAliPay, ::handlePayOrderByAliPay)
        observe(payOrderViewModel.payOrderByWechat, ::handlePayOrderByWechatPay)
        observe(payOrderViewModel.payOrderFailure, ::handlePayOrderFailure)
        observe(payOrderViewModel.mCashOptionsData, ::handleCashChargeOptionSuccess)
        observe(payOrderViewModel.userAccountSuccess, ::handleUserAccount)
        observe(payOrderViewModel.mCashOptionsFailure, ::handleOrderOptionsFailure)
        observe(payOrderViewModel.failure, ::handleFailure)
    }

    private fun initView() {
        // For the user's own account, the phone and both coin balances are shown. For a target
        // user, only a banner naming that student and phone is shown.
        if (targetUserId.isNullOrEmpty()) {
            accountTitleTextView.beVisible()
            accountTextView.beVisible()
            accountBalanceTitle1TextView.beVisible()
            timeAvailableTextView.beVisible()
            coinDivider.beVisible()
            oldTimeAvailableTextView.beVisible()
            dividerView.beVisible()
            targetUserLayout.beGone()
        } else {
            accountTitleTextView.beGone()
            accountTextView.beGone()
            accountBalanceTitle1TextView.beGone()
            timeAvailableTextView.beGone()
            coinDivider.beGone()
            oldTimeAvailableTextView.beGone()
            dividerView.beGone()
            targetUserLayout.beVisible()
            targetUserNameTV.text = "给学生$targetUserName(账号$targetUserPhone)\n充值通讯费"
        }

        titleTextView.text = getString(R.string.top_up)
        recyclerView.layoutManager = GridLayoutManager(mActivity, 2)
        mAdapter.removeFooterView()
        // Runs the handler installed in initListener, so the WeChat check box starts selected,
        // matching payType's default value.
        wxpayLineraLayout.callOnClick()
        recyclerView.adapter = mAdapter
    }

    private fun initListener() {
        closeBtn.setNoDoubleClickCallback {
            (mActivity as StudentBaseActivity).onBackPressedSupport()
        }
        // Keeps a single selection: each option is compared with the clicked one, only that one
        // gets isSelected true, and the whole list redraws. Items that are not options are
        // skipped.
        mAdapter.setOnItemChildClickListener { _, data ->
            if (data is CashChargeOptionData) {
                mAdapter.getData()?.forEach {
                    if (it is CashChargeOptionData) {
                        it.isSelected = it == data
                    }
                }
                mAmount = data.amount.toLong()
                mAdapter.notifyDataSetChanged()
            }
        }
        alipayLineraLayout.setNoDoubleClickCallback {
            payType = PAY_TYPE_ALIPAY
            alipayCheckBox.isSelected = true
            wxpayCheckBox.isSelected = false
        }
        wxpayLineraLayout.setNoDoubleClickCallback {
            payType = PAY_TYPE_WXPAY
            wxpayCheckBox.isSelected = true
            alipayCheckBox.isSelected = false
        }
        // Sends the chosen amount and the optional target id to the view model. The resulting
        // order comes back through payOrderByAliPay or payOrderByWechat, which initViewModel
        // observes.
        topUpButton.setNoDoubleClickCallback {
            when (payType) {
                PAY_TYPE_ALIPAY -> {
                    payOrderViewModel.getPayOrderByAli(mAmount, targetUserId)
                }
                PAY_TYPE_WXPAY -> {
                    payOrderViewModel.getPayOrderByWechat(mAmount, targetUserId)
                }
            }
        }

        //跳转消费记录
        consumptionRecordsTextView.setNoDoubleClickCallback {
            Navigator.showCashHistoriesActivity(mActivity)
        }

        //跳转记账规则
        accountingRulesTextView.setNoDoubleClickCallback {
            Navigator.showAccountingRulesActivity(mActivity)
        }

        refundBalanceTextView.setNoDoubleClickCallback {
            Navigator.showH5Activity(
                mActivity,
                "https://edu-portal.example/commonweb/withdrawGuideForStudent/",
                "申请退还通讯费"
            )
        }
    }

    private fun refreshData() {
        // When the user is not logged in, nothing is requested and the progress indicator is never
        // shown.
        if (LoginManager.isLoggedIn) {
            if (isFirstRequest) {
                showProgress()
            }
            isFirstRequest = false
            // Both requests start together. handleUserAccount hides the progress indicator on
            // success, and each failure handler hides it as well.
            payOrderViewModel.apply {
                getAccountBalance()
                getCashChargeOptionsData()
            }
        } else {
            toast("请先登录")
        }

    }

    /**
     * A null order is ignored. Otherwise the order's data field is passed to AliPay, together with
     * a listener that handles success, error and cancel.
     */
    private fun handlePayOrderByAliPay(order: OrderByAliPayEntity?) {
        order?.apply {
            AliPay().startAliPay(mActivity, this.data, object : PayListener {
                override fun onPaySuccess() {
                    mIsPayComplete = true
                    Logger.d("支付宝支付成功回掉")
                    // Notifies every observer registered for the balance key, including this
                    // fragment, whose observerFunction then calls refreshData.
                    ObservableManager.get().notify("KEY_UPDATE_USER_BALANCE", 0)
                    TwoButtonDialog(
                        mActivity,
                        getString(R.string.pay_success_dialog_title),
                        getString(R.string.pay_success_dialog_message),
                        getString(R.string.cancel),
                        getString(R.string.pay_success),
                        false,
                        {
                            // The positive-button action closes the hosting activity.
                            finishActivity()
                        },
                        {
                        },
                        1,
                        R.color.main_color,
                        R.color.color_black1
                    )

                }

                override fun onPayError(errorCode: Int, s: String?) {
                    toast(s.toString())
                    Logger.d("支付宝支付失败回掉 error=$s")
                }

                override fun onPayCancel() {
                    toast("支付取消")
                    Logger.d("支付宝支付取消回掉")
                }
            })
        }
    }

    private fun handlePayOrderByWechatPay(order: OrderByWechatPayEntity?) {
        order?.apply {
            // Unlike the AliPay path, this passes the whole order entity to the WXPay singleton
            // rather than a single field.
            WXPay.instance.startWXPay(this, object : PayListener {
                override fun onPaySuccess() {
                    mIsPayComplete = true
                    Logger.d("微信支付成功回掉")
                    ObservableManager.get().notify("KEY_UPDATE_USER_BALANCE", 0)
                    TwoButtonDialog(
                        mActivity,
                        getString(R.string.pay_success_dialog_title),
                        getString(R.string.pay_success_dialog_message),
                        getString(R.string.cancel),
                        getString(R.string.pay_success),
                        false,
                        {
                            finishActivity()
                        },
                        {
                        },
                        1,
                        R.color.main_color,
                        R.color.color_black1
                    )
                }

                override fun onPayError(errorCode: Int, s: String?) {
                    toast(s.toString())
                    Logger.d("微信支付失败回掉 message= $s")
                }

                override fun onPayCancel() {
                    toast("支付取消")
                    Logger.d("微信支付取消回掉")
                }
            })

        }
    }

    private fun handleUserAccount(account: UserAccount?) {
        hideProgress()
        account?.apply {
            val phoneNumber = account.mobile_phone
            // Numbers shorter than 11 characters hide the account rows. Longer numbers have
            // indices 3 to 6 inclusive masked, so "12345678901" becomes "123****8901".
            if (phoneNumber.length < 11) {
                accountTextView?.beGone()
                accountTitleTextView?.beGone()
            } else {
                val newPhoneNumber = phoneNumber.replaceRange(3..6, "****").toString()
                accountTextView?.text = newPhoneNumber
                userAccountTV?.text = "当前登录账号：$newPhoneNumber"
            }
            // Paid coins are the total minus the bonus, divided by 100. For coin_available "1500"
            // and bonus_coin_available "300" this gives (1500 - 300) / 100 = 12.0 before
            // formatting. Each value is parsed with myToDouble(0.0).
            timeAvailableTextView.text =
                "${((account.coin_available.myToDouble(0.0) - account.bonus_coin_available
                    .myToDouble(0.0)) / 100).myFormatDecimalPlace(2)}充值金币"
            oldTimeAvailableTextView.text =
                "${(account.bonus_coin_available.myToDouble(0.0) / 100).myFormatDecimalPlace(2)}赠送金币"

        }
    }

    /**
     * Runs the base failure handling first, then handleRequestFailure, and hides any progress
     * indicator an earlier refresh left showing.
     */
    private fun handlePayOrderFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
    }

    private fun handleCashChargeOptionSuccess(cashChargeOptions: CashChargeOptions?) {
        cashChargeOptions?.apply {
            // Preselects the first option and takes its amount. An empty list leaves mAmount at
            // its last value, and every reload resets the choice to the first option.
            options.firstOrNull()?.apply {
                this.isSelected = true
                mAmount = this.amount.toLong()
            }
            mAdapter.setData(cashChargeOptions.options)
        }
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
    }

    private fun handleOrderOptionsFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        // The error view's retry action calls refreshData, which requests both the balance and the
        // options again.
        mAdapter.showErrorView {
            refreshData()
        }
    }

    /**
     * Responds only to the balance key; the data payload (0 from the payment callbacks) is
     * ignored.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_UPDATE_USER_BALANCE" -> {
                refreshData()
            }
        }
    }

    override fun onDestroyView() {
        // Matches the registration in onViewCreated, so balance notifications stop calling
        // refreshData once this view is destroyed.
        ObservableManager.get().removeObserver("KEY_UPDATE_USER_BALANCE", this)
        super.onDestroyView()
    }


}
