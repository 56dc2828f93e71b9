package com.ixreren.vb68.presentation.base

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import com.dev.core.ui.BaseCoreFragment
import com.ixreren.vb68.presentation.helper.reflectViewBinding
import com.ixreren.vb68.presentation.service.ProxyVpn
import com.ixreren.vb68.presentation.update.UpdateActivity

/**
 * BaseActivity with ProxyVpn as its fallback, the VB layout and the first of initFragment() in
 * containerLayoutId; core's fragments push and pop on top of it there.
 */
abstract class BaseMActivity<VB : ViewBinding> : BaseActivity() {
    override val vpnClass = ProxyVpn::class.java

    lateinit var binding: VB

    abstract var containerLayoutId: Int

    abstract fun initFragment(): Array<BaseCoreFragment<*>>

    abstract fun setFragmentManager(): FragmentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = reflectViewBinding()
        setContentView(binding.root)
        setFragmentManager().beginTransaction().replace(containerLayoutId, initFragment()[0]).commit()
    }

    // UpdateActivity downloads and installs the APK.
    fun downloadApkFile(url: String, apkName: String) {
        UpdateActivity.url = url
        UpdateActivity.apkName = apkName
        startActivity(Intent(this, UpdateActivity::class.java))
    }
}
