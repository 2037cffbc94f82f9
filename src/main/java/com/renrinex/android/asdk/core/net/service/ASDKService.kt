package com.renrinex.android.asdk.core.net.service

import com.renrinex.android.asdk.core.net.entity.CreateOrderReq
import com.renrinex.android.asdk.core.net.entity.CreateOrderRsp
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoReq
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoRsp
import com.renrinex.android.asdk.core.net.entity.GetPayListReq
import com.renrinex.android.asdk.core.net.entity.GetPayListRsp
import com.renrinex.android.asdk.core.net.entity.GetProductReq
import com.renrinex.android.asdk.core.net.entity.GetProductRsp
import com.renrinex.android.asdk.core.net.entity.LoginReq
import com.renrinex.android.asdk.core.net.entity.LoginRsp
import com.renrinex.android.asdk.core.net.entity.QueryOrderReq
import com.renrinex.android.asdk.core.net.entity.QueryOrderRsp
import com.renrinex.android.asdk.core.net.entity.SDKInitRsp
import com.renrinex.android.asdk.core.net.entity.VerifyReq
import com.renrinex.android.asdk.core.net.entity.VerifyRsp

/**
 * The backend's calls (wire methods init_asdk, get_pay_list, create_order, query_order, verify,
 * get_product, get_open_info, login). Each returns the decoded answer or throws: an
 * ASDKNetworkException for an HTTP error or a nonzero retcode, the IOException of a failed transport.
 */
interface ASDKService {
    suspend fun fetchSdkInit(): SDKInitRsp
    suspend fun getPayList(req: GetPayListReq): GetPayListRsp
    suspend fun createOrder(req: CreateOrderReq): CreateOrderRsp
    suspend fun queryOrder(req: QueryOrderReq): QueryOrderRsp
    suspend fun verify(req: VerifyReq): VerifyRsp
    suspend fun getProducts(req: GetProductReq): GetProductRsp
    suspend fun getOpenInfo(req: GetOpenInfoReq): GetOpenInfoRsp
    suspend fun login(req: LoginReq): LoginRsp
}
