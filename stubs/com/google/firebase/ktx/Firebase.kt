// Stand-in for Firebase (not served here): the entry point that remoteConfig extends.
package com.google.firebase.ktx

object Firebase
