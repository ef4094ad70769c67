// Stand-in for the Zenvovel SDK's user data store (not in the tree): age, gender and phone number
// in the SDK's preferences.
package com.zenvovel.ads.data

import android.content.Context
import com.zenvovel.ads.models.Gender
import com.zenvovel.ads.storage.preferences.AppPreferences

internal object DataManager {
    fun setAge(context: Context, age: Int) = AppPreferences.edit(context) { putInt("age", age) }

    /** -1 when unknown */
    fun getAge(context: Context) = AppPreferences.get(context).getInt("age", -1)

    fun setGender(context: Context, gender: Gender) = AppPreferences.edit(context) { putString("gender", gender.name) }

    fun getGender(context: Context) = AppPreferences.get(context).getString("gender", null)?.let { Gender.valueOf(it) }

    fun setPhoneNumber(context: Context, phone: String) = AppPreferences.edit(context) { putString("phone", phone) }
}
