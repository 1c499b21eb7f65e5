/*
 * Runs runtime permission requests through a fragment that also shows a list of tips.
 * requestPermission stores the items and the callback under the request code. An IO coroutine then
 * waits up to about 2 s for the fragment to be added, and on the main thread queues the tips and
 * calls requestPermissions. onRequestPermissionsResult writes each grant result back into the
 * stored items. If a must-grant permission is denied and no rationale may be shown, it marks that
 * item forbidden, shows a settings alert and removes the fragment without calling back. Otherwise
 * the callback gets the updated list, both maps drop the code, and the fragment removes itself.
 */
package com.seldatra.android.common.util.permission

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.SimpleAdapter
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.seldatra.android.common.R
import com.seldatra.android.common.databinding.CmmLayoutRequestPermissionBinding
import com.seldatra.android.common.util.StatusBarUtil
import com.seldatra.android.common.util.permission.PermissionUtils.checkActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PermissionFragment : Fragment() {
    /**
     * The message id comes from this instance's hash, so the handler only acts on its own tips
     * messages; the request code travels in arg1.
     */
    val MSG_PERMISSION_MSG_TIPS: Int = this.hashCode()

    private lateinit var binding: CmmLayoutRequestPermissionBinding

    /**
     * Keyed by request code and shared with the handler, which reads it when the delayed tips
     * message fires.
     */
    val permissionsList: HashMap<Int, List<PermissionItem>> = HashMap()
    private val callbackList: HashMap<Int, (List<PermissionItem>) -> Unit> = HashMap()
    /**
     * Created lazily on the main looper, so showTips always touches the views on the UI thread.
     */
    private val mUiHandler by lazy {
        @SuppressLint("HandlerLeak")
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == MSG_PERMISSION_MSG_TIPS) {
                    showTips(permissionsList[msg.arg1])
                    return
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CmmLayoutRequestPermissionBinding.inflate(inflater)
        return binding.root
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 检查权限
        for (index in grantResults.indices) {
            val grantResult = grantResults[index]
            val permission = permissions.getOrNull(index)

            val list = permissionsList[requestCode]
            val item = list?.find { permission == it.permission }
            if (item == null) {
                continue
            }
            item.grantResult = grantResult
            // 强制框
            if (grantResult != PackageManager.PERMISSION_DENIED || !item.isMustGranted) {
                continue
            }
            // 权限被拒绝,判断是否被禁止弹框
            val activity = getActivity().checkActivity() ?: return
            // A denial with no rationale allowed counts as permanent. Returning skips the callback
            // and leaves this code's map entries in place until onDetach clears them.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, item.permission)) {
                item.grantResult = PermissionItem.PERMISSION_FORBIDDEN
                // 提示需要打开权限
                dismissTips()
                showAlert(requireContext(), item)
                dismiss()
                return
            }
        }
        // 回调
        callbackList[requestCode]?.invoke(permissionsList[requestCode] ?: emptyList())
        // 完事
        permissionsList.remove(requestCode)
        callbackList.remove(requestCode)
        dismiss()
    }

    fun requestPermission(
        permissions: List<PermissionItem>,
        requestCode: Int,
        callback: (List<PermissionItem>) -> Unit
    ) {
        // 权限相关信息、回调保存
        permissionsList[requestCode] = permissions
        callbackList[requestCode] = callback
        // 异步运行(尝试等待所依附的 Activity 就绪)
        CoroutineScope(Dispatchers.IO).launch {
            // 等待 fragment 就绪，最多等 2s 后续就不继续处理了
            waitFragmentReady()
            if (isAdded) {
                // 提示权限弹框
                mUiHandler.post {
                    // The tips message is queued 500 ms ahead of the permission request, so the
                    // tips appear while the system dialog is up.
                    sendMessageForTips(requestCode)
                    // 申请权限
                    if (isAdded) {
                        requestPermissions(
                            permissions.map { it.permission }.toTypedArray(),
                            requestCode
                        )
                    }
                }
            }
        }
    }

    private fun dismiss() {
        if (isAdded) {
            parentFragmentManager
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss()
        }
    }

    private suspend fun waitFragmentReady(): Boolean {
        // 等待 fragment 就绪，最多等 2s 后续就不继续处理了
        var cnt = 0
        // Polls every 50 ms. After the 41st poll cnt is 2050, which is more than 2000, so the wait
        // ends after about 2 s.
        while (true) {
            if (isAdded) {
                break
            }
            delay(50)
            cnt += 50
            if (cnt > 2000) break
        }

        return isAdded
    }

    private fun sendMessageForTips(requestCode: Int) {
        if (!PermissionUtils.needTips) {
            return
        }
        // 延迟弹窗
        mUiHandler.sendMessageDelayed(
            mUiHandler.obtainMessage().apply {
                what = MSG_PERMISSION_MSG_TIPS
                arg1 = requestCode
            }, 500
        )
    }

    private fun showTips(permissions: List<PermissionItem>?) {
        if (permissions == null) {
            return
        }
        binding.listPermission.visibility = View.VISIBLE
        val data = ArrayList<Map<String, String>>()
        for (item in permissions) {
            // 已有权限跳过
            if (item.grantResult == PackageManager.PERMISSION_GRANTED) {
                continue
            }
            // Title 和 Desc 都为空跳过
            if (item.tipsTitle.isEmpty() && item.tipsDesc.isEmpty()) {
                continue
            }
            data.add(
                HashMap<String, String>().apply {
                    put("title", item.tipsTitle)
                    put("desc", item.tipsDesc)
                })
        }
        binding.listPermission.adapter = SimpleAdapter(
            requireContext(), data,
            R.layout.cmm_item_request_permission,
            arrayOf("title", "desc"),
            intArrayOf(R.id.txtTitle, R.id.txtDesc)
        )
        // Posted so the layout pass runs first and root.y shows where the view was placed.
        binding.listPermission.post {
            adjustTipsLayout()
        }
    }

    private fun dismissTips() {
        // A null token removes every pending message and runnable on this handler, including any
        // requestPermissions runnable still queued.
        mUiHandler.removeCallbacksAndMessages(null)
        binding.listPermission.visibility = View.GONE
    }

    private fun adjustTipsLayout() {
        val activity = getActivity().checkActivity()
        if (activity != null) {
            val actFullscreen =
                (activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
            // 非全屏时为状态栏留出空间
            if (!actFullscreen && binding.root.y == 0F) {
                binding.root.setPadding(
                    0,
                    StatusBarUtil.getStatusBarHeight(context),
                    0,
                    0
                )
            }
        }
    }

    private fun showAlert(context: Context, permission: PermissionItem) {
        PermissionUtils.showSetPermissionDialog(
            context, permission.permission,
            permission.tipsTitle, permission.tipsDesc
        ) {
            // The alert's boolean result is passed on to the item's optional onAlertClicked.
            permission.onAlertClicked?.invoke(it)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        // Clearing on detach drops every pending request, so those callbacks never run.
        permissionsList.clear()
        callbackList.clear()
        super.onDetach()
    }

}
