// Stand-in for Firebase's RemoteMessage: carries the data payload only.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
