/*
 * Bundles configuration values that Gson fills from JSON (adInfo maps to the home_tips key) and
 * lets them travel between Android components as a Parcelable. A Parcel is read by position, so
 * writeToParcel and Creator.createFromParcel must handle the fields in exactly the same order;
 * adding or reordering a field means changing both. The getters reach into upgradeInfo and fee to
 * return download URLs and the first fee item's rule texts.
 */
package com.dalvator.agencystudent.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Non-null nested objects are written with no presence flag. Nullable objects and Ints get a flag,
 * while nullable Strings rely on writeString accepting null.
 */
data class RemoteEntity(
    var tokenValidity: String,
    var databaseConfig: DataBaseConfig,
    var sdkConfig: SdkConfig,
    var staticUrlConfig: StaticUrlConfig,
    var upgradeInfo: UpgradeInfo,
    var gradeMap: List<Grade>,
    var openSuperUser: String?,
    var networkConfig: RemoteNetWorkConfig?,
    var latestVersion: String?,
    var fee: Fee?,
    var present: PresentInfo?,
    var chargeInfo: List<String>,
    var chargeOn: String,
    var showAccount: String,
    var chargeEnable: String,
    var minRemindedTime: Int?,
    var minRechargeTime: Int?,
    @SerializedName("home_tips") var adInfo: AdInfo
):Parcelable{
    /**
     * Returns 0, meaning no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nested values are written with flags 0 rather than passing on the incoming flags.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tokenValidity)
        databaseConfig.writeToParcel(parcel,0)
        sdkConfig.writeToParcel(parcel,0)
        staticUrlConfig.writeToParcel(parcel,0)
        upgradeInfo.writeToParcel(parcel,0)

        // A list is stored as its size followed by each element, so the reader knows how many
        // Grade records to read back; for example, three grades become 3 and then three Grade
        // records.
        val length=gradeMap.size
        parcel.writeInt(length)
        for(info in gradeMap){
            info.writeToParcel(parcel,0)
        }
        // writeString accepts null, so this nullable String needs no presence flag.
        parcel.writeString(openSuperUser)
        // nullable values are preceded by a 1/0 presence flag
        if(networkConfig!=null){
            parcel.writeInt(1)
            networkConfig!!.writeToParcel(parcel,0)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(latestVersion)
        if(fee!=null){
            parcel.writeInt(1)
            fee!!.writeToParcel(parcel,0)
        }else{
            parcel.writeInt(0)
        }
        if(present!=null){
            parcel.writeInt(1)
            present!!.writeToParcel(parcel,0)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeStringList(chargeInfo)
        parcel.writeString(chargeOn)
        parcel.writeString(showAccount)
        parcel.writeString(chargeEnable)
        // A primitive Int cannot hold null, so this writes either 1 and then the value, or a lone
        // 0.
        if(minRemindedTime!=null){
            parcel.writeInt(1)
            parcel.writeInt(minRemindedTime!!)
        }else{
            parcel.writeInt(0)
        }
        if(minRechargeTime!=null){
            parcel.writeInt(1)
            parcel.writeInt(minRechargeTime!!)
        }else{
            parcel.writeInt(0)
        }
        adInfo.writeToParcel(parcel,0)
    }
    /**
     * Reads fields in the same order writeToParcel wrote them; one mismatch would shift every
     * later read.
     */
    class Creator: Parcelable.Creator<RemoteEntity>{
        override fun createFromParcel(parcel: Parcel): RemoteEntity {
            val tokenValidity=parcel.readString()
            val dbc=parcelableCreator<DataBaseConfig>().createFromParcel(parcel)
            val sc=SdkConfig.CREATOR.createFromParcel(parcel)
            val suc=StaticUrlConfig.CREATOR.createFromParcel(parcel)
            val uI=UpgradeInfo.CREATOR.createFromParcel(parcel)
            val length=parcel.readInt()
            val gds=ArrayList<Grade>(length)
            // Counts down from length to 1, which gives exactly length reads; a length of 0 skips
            // the loop.
            for(i in length downTo 1){
                gds.add(Grade.CREATOR.createFromParcel(parcel))
            }
            val openSuperUser=parcel.readString()
            var nwc:RemoteNetWorkConfig?=null
            // A nonzero flag means the object follows; zero means nothing was written, so the
            // field stays null.
            if(parcel.readInt()!=0){
                nwc=RemoteNetWorkConfig.CREATOR.createFromParcel(parcel)
            }
            val latestVersion=parcel.readString()
            var fee:Fee?=null
            if(parcel.readInt()!=0){
                fee=parcelableCreator<Fee>().createFromParcel(parcel)
            }
            var pi:PresentInfo?=null
            if(parcel.readInt()!=0){
                pi=parcelableCreator<PresentInfo>().createFromParcel(parcel)
            }
            val ci=parcel.createStringArrayList()
            val cho=parcel.readString()
            val sas=parcel.readString()
            val ce=parcel.readString()
            var minRemindedTime:Int?=null
            if(parcel.readInt()!=0){
                minRemindedTime=parcel.readInt()
            }
            var minRechargeTime:Int?=null
            if(parcel.readInt()!=0){
                minRechargeTime=parcel.readInt()
            }
            val adi=AdInfo.CREATOR.createFromParcel(parcel)
            return RemoteEntity(tokenValidity, dbc, sc, suc, uI, gds, openSuperUser, nwc, latestVersion, fee, pi, ci,
                cho,sas,ce,minRemindedTime,minRechargeTime, adi)
        }

        override fun newArray(size: Int): Array<RemoteEntity?> {
            return arrayOfNulls(size)
        }
    }
    /**
     * Both URL getters pass through the nullable URLs held in upgradeInfo.upgradeContent.
     */
    fun getAppDownLoadUrl(): String? {
        return upgradeInfo.upgradeContent.downloadPageUrl
    }

    fun getApkDownLoadUrl(): String? {
        return upgradeInfo.upgradeContent.apkUrl
    }

    fun getAccountingRulesTitle(): String?{
        return fee?.title
    }

    /**
     * Returns null when fee is absent or its items are null or empty; otherwise it returns only
     * items[0].subTitle, so with two items the second is ignored.
     */
    fun getAccountingRulesMessageTitle(): String?{
        if(fee==null){
            return null
        }
        val items=fee?.items
        return if(items.isNullOrEmpty()){
            null
        }else{
            items[0].subTitle
        }
    }

    /**
     * Follows the same null rules as the message title and returns the first item's subItems.
     */
    fun getAccountingRulesItems(): List<String>?{
        if(fee==null){
            return null
        }
        val items=fee?.items
        return if(items.isNullOrEmpty()){
            null
        }else{
            items[0].subItems
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
