package com.lorvivik.mwzs.ui.download.single

/**
status 0：未下载
       1：下载中
       2：已暂停
       3：下载完安装前
       4：已安装可打开
       5：可预约
       6：解压中
       7：开启游戏
       8：已预约
       9：详情页查看
 */
internal object DownloadHolder
