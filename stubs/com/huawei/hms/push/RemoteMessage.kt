// Stand-in for Huawei Push's RemoteMessage: carries the data payload only.
package com.huawei.hms.push

class RemoteMessage(val dataOfMap: Map<String, String>)
