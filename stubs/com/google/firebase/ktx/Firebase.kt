// Stands in for Firebase: the entry object the ktx extensions hang on.
package com.google.firebase.ktx

object Firebase
