/*
 * Shows a width-limited dialog with the unzip progress of one game, chosen by the id passed to
 * newInstance. The dialog subscribes to EventBus in onCreate and drops events whose game id
 * differs from its own. Progress only moves forward and stops at 99 until COMPLETE shows 100 and
 * closes the dialog, while ERROR just closes it. A companion map shared by every instance keeps
 * the last progress per game, so a reopened dialog resumes from that value. DialogStateTracker is
 * told when the dialog is created and again when it is dismissed.
 */
package com.lorvivik.mwzs.ui.game.service

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.john.waveview.WaveView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.DialogStateTracker
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.UnzipEventData
import com.lorvivik.mwzs.ui.witget.MediumBoldTextView
import com.lorvivik.mwzs.utils.DensityUtils
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.Logger2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UnzipProgressDialog : DialogFragment() {
    companion object {
        /**
         * Shared by all instances and kept for the process's lifetime; this class writes to it
         * only on accepted PROGRESS events and never removes entries, and the key is nullable
         * because gameId can be null.
         */
        val progressMap: HashMap<String?, Int> by lazy {
            HashMap<String?, Int>()
        }

        /**
         * Passing the ids through arguments keeps them after the framework recreates the fragment,
         * since Fragment arguments are restored with it.
         */
        fun newInstance(gameId: String, gameName: String): UnzipProgressDialog {
            val unzipProgressDialog = UnzipProgressDialog()
            val bundle = Bundle()
            bundle.putString("game_id", gameId)
            bundle.putString("game_name", gameName)
            unzipProgressDialog.arguments = bundle
            return unzipProgressDialog
        }
    }

    private val gameId: String? by lazy {
        arguments?.getString("game_id")
    }

    private val gameName: String? by lazy {
        arguments?.getString("game_name")
    }

    /**
     * Highest value shown so far; lower or equal PROGRESS events are ignored against it.
     */
    private var progress = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusHelper.register(this)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_common)
        // Paired with removeUnzipProgress in onDismiss, so each created dialog should be dismissed
        // once to keep the tracker balanced.
        DialogStateTracker.addUnzipProgress()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        if (window != null) {
            val params = dialog?.window?.attributes
            // The dialog takes 70% of the screen width, so a 1080 px wide screen gives 756 px.
            params?.width = (DensityUtils.getScreenWidth() * 0.7f).toInt()
            window.attributes = params
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(event: Event<UnzipEventData>) {
        if (event.isUnzipEvent) {
            val unzipEventData = event.eventData as UnzipEventData
            Logger2.info("UnzipProgressDialog", "unzipEventData:" + unzipEventData.gameId)
            Logger2.info("UnzipProgressDialog", gameId.toString())

            if (unzipEventData.gameId != gameId) {
                return
            }

            when (unzipEventData.unzipState) {

                UnzipEventData.UnzipState.PROGRESS -> {
                    var progress: Int = unzipEventData.progress

                    // Capping means a raw 100 shows as 99, leaving 100 to the COMPLETE branch.
                    if (progress > 99) {
                        progress = 99
                    }


                    // If 40 is shown, an event of 35 or 40 changes nothing and one of 55 updates
                    // the text, wave, tips and map.
                    if (progress > this.progress) {
                        requireView().findViewById<MediumBoldTextView>(R.id.tv_progress).text =
                                "$progress %"
                        requireView().findViewById<WaveView>(R.id.wave_view).setProgress(progress)
                        this.progress = progress
                        requireView().findViewById<TextView>(R.id.tv_progress_tips).text = "$gameName-解压中..."
                        progressMap[unzipEventData.gameId] = progress
                    }
                }

                UnzipEventData.UnzipState.COMPLETE -> {
                    requireView().findViewById<MediumBoldTextView>(R.id.tv_progress).text =
                            "100 %"

                    requireView().findViewById<WaveView>(R.id.wave_view).setProgress(100)
                    // The state-loss variant avoids the exception plain dismiss throws once the
                    // host's state is saved.
                    dismissAllowingStateLoss()
                }

                UnzipEventData.UnzipState.ERROR -> {
                    dismissAllowingStateLoss()
                }
                else -> {}
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_unzip_progress, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
    }

    private fun setupViews() {

        requireView().findViewById<TextView>(R.id.tv_dismiss).setOnClickListener {
            dismissAllowingStateLoss()
        }

        Glide.with(this)
            .asDrawable()
            .load(R.drawable.bg_unzip_progress)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.color.common_blue))
            .into(requireView().findViewById<ImageView>(R.id.iv_bg))

        // With no stored entry, the layout defaults stay and this.progress stays 0.
        progressMap[gameId]?.let { progress ->
            Logger2.info("progressMap", progress.toString())
            requireView().findViewById<MediumBoldTextView>(R.id.tv_progress).text =
                    "$progress %"
            requireView().findViewById<WaveView>(R.id.wave_view).setProgress(progress)
            requireView().findViewById<TextView>(R.id.tv_progress_tips).text = "$gameName-解压中..."
            // Setting the field means later events below the restored value are ignored, so the
            // display never steps back.
            this.progress = progress
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        DialogStateTracker.removeUnzipProgress()
        Logger2.info("removeUnzipProgressDialogTag", "removeUnzipProgressDialogTag")
    }


    fun showDialog(fragmentManager: FragmentManager) {
        try {
            // show can throw, for instance IllegalStateException after the host's state is saved,
            // and the catch keeps that from crashing the caller.
            show(fragmentManager, "UnzipProgressDialog")
        } catch (e: Exception) {
            // Failure to show is ignored
        }
    }
}
