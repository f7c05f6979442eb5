/*
 * Builds a settings screen whose rows open the language picker, a three-way theme dialog, share,
 * rating, more-apps and privacy links, and a form that logs a requested TV brand as an analytics
 * event. onCreateView inflates the binding. onViewCreated then loads the preferences, reads the
 * stored theme code into themeMode, wires every row and applies the stored language. The theme row
 * and the form's OK button first go through the interstitial ad manager, whose callback resets the
 * stored action counter when told to and then carries on. Theme choices are written to
 * preferences, mirrored in themeMode and the label, and applied through AppCompatDelegate night
 * mode.
 */
package app.mirror

import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import app.ads.BannerAdManager
import app.ads.InterstitialAdManager
import app.binding.FragmentSettingBinding
import app.ir.AppPrefs
import app.ir.AppUtils
import app.ir.EventLogger
import com.efs.universal.EFSActivities.EFSLanguageActivity
import com.efs.universal.tv.remote.alltvremote.control.R
import java.util.Locale

class ThemeSettingsFragment : Fragment() {

    /**
     * Set only in onCreateView; every listener and helper reads views through it, so nothing may
     * touch it before the view is inflated.
     */
    lateinit var binding: FragmentSettingBinding
    /**
     * Assigned in onViewCreated; onConfigurationChanged can run before that, which is why its read
     * there is wrapped in a try.
     */
    private lateinit var myPreference: AppPrefs
    // 1 = light, 2 = dark, 3 = system default
    private var themeMode: Int = 3
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentSettingBinding.inflate(inflater, container, false)
        return binding.root
    }


    /**
     * Forces the given language on the host's Resources by swapping the locale in their
     * Configuration, then calls this fragment's own onConfigurationChanged so the language label
     * is refreshed without waiting for a system callback.
     */
    fun setAppLanguage(languageCode: String?) {
        val locale = Locale(languageCode)
        val resources: Resources = resources
        val displayMetrics: DisplayMetrics = resources.displayMetrics
        val configuration: Configuration = resources.configuration
        configuration.locale = locale
        resources.updateConfiguration(configuration, displayMetrics)
        onConfigurationChanged(configuration)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.appVersionTxt.text = "1.1.7"
        myPreference = AppPrefs.getInstance(requireContext())
        // Stored codes follow the themeMode mapping; the value drives both the label and which
        // circle is filled when the theme dialog opens.
        themeMode = myPreference.getSelectedTheme()

        // load the ad into the ad layout
        val adManager = BannerAdManager(activity as AppCompatActivity)
        adManager.loadBanner(binding.adLayout)

        binding.languageLayout.setOnClickListener {
            startActivity(
                Intent(
                    requireContext(), EFSLanguageActivity::class.java
                ).putExtra("isFromSplash", false)
            )
        }

        binding.themeLayout.setOnClickListener {

            // The dialog opens whatever the ad manager decides; shouldNavigate only controls
            // whether the shared action counter is reset to 0.
            InterstitialAdManager.getInstance()
                .showWithActionCounter(activity as AppCompatActivity) { shouldNavigate ->
                    if (shouldNavigate) {
                        myPreference.setUserActionCounter(0)
                    }
                    showThemeDialog()
                }


        }

        binding.faqLayout.setOnClickListener {
            AppUtils.showToast(requireActivity(), "Coming Soon!!")
        }

        binding.shareLayout.setOnClickListener {
            AppUtils.shareApp(requireActivity())
        }

        binding.rateusLayout.setOnClickListener {
            AppUtils.rateApp(requireActivity() as AppCompatActivity)
        }

        binding.moreAppsLayout.setOnClickListener {
            AppUtils.openMoreApps(requireActivity())
        }

        binding.privacyLayout.setOnClickListener {
            AppUtils.openPrivacyPolicy(requireActivity())
        }

        binding.cantFindTvLayout.setOnClickListener {
            showCantFindRemoteDialog()
        }

        updateThemeLabel()

        // Reapplies the saved language each time the view is created, so strings loaded from
        // resources afterwards use that locale.
        setAppLanguage(myPreference.getSelectedLangCode())
        binding.txtSelectedLanguage.text = languageName(myPreference.getSelectedLangCode())
    }

    /**
     * The system can call this before onViewCreated has set myPreference or binding; the lateinit
     * access then throws, the empty catch drops it, and the label stays unchanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        try {
            binding.txtSelectedLanguage.text = languageName(myPreference.getSelectedLangCode())
        } catch (_: Exception) {

        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Codes outside 1 to 3 match no branch and leave the label text as it was.
     */
    private fun updateThemeLabel() {
        when (themeMode) {
            1 -> binding.txtSelectedTheme.text =
                resources.getText(R.string.light_txt)

            2 -> binding.txtSelectedTheme.text =
                resources.getText(R.string.dark_txt)

            3 -> binding.txtSelectedTheme.text =
                resources.getText(R.string.system_default_txt)
        }
    }

    /**
     * Spaces become underscores to form one event name, e.g. "Big Screen" is logged as
     * "required_brand_Big_Screen"; other characters pass through unchanged.
     */
    private fun submitLostRemoteRequest(fullMesssage: String) {
        val request = fullMesssage.replace(" ", "_")
        Log.d("TAG", "setLostTVRemoteEvent: $request")
        EventLogger.logEvent(requireActivity(), "required_brand_$request")
    }



    /**
     * Case-insensitive lookup of the display name for the listed codes, so "PT" gives
     * "Portuguese"; "in" is the older code Java's Locale uses for Indonesian, and any code not
     * listed, including an empty one, shows "English".
     */
    private fun languageName(languageCode: String): String = when {
        languageCode.equals("en", true) -> "English"
        languageCode.equals("pt", true) -> "Portuguese"
        languageCode.equals("ar", true) -> "Arabic"
        languageCode.equals("es", true) -> "Spanish"
        languageCode.equals("tr", true) -> "Turkish"
        languageCode.equals("in", true) -> "Indonesian"
        languageCode.equals("ko", true) -> "Korean"
        languageCode.equals("vi", true) -> "Vietnamese"
        languageCode.equals("it", true) -> "Italian"
        else -> "English"
    }




    /**
     * Shows a full-screen, non-cancelable form, so only the cancel button or a completed submit
     * closes it.
     */
    private fun showCantFindRemoteDialog() {
        val dialog = Dialog(requireActivity(), R.style.DialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.cant_find_tv_dialog)
        try {
            // A transparent background lets the layout's own shape show instead of the default
            // dialog frame.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        } catch (ignored: Exception) {
        }
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val editTextBrand = dialog.findViewById<EditText>(R.id.et_remote_brand_id)!!
        val editTextModel = dialog.findViewById<EditText>(R.id.et_remote_model_id)!!
        val cancel = dialog.findViewById<Button>(R.id.icon_cancel_id)!!
        val ok = dialog.findViewById<Button>(R.id.ok)!!
        cancel.setOnClickListener { dialog.dismiss() }
        ok.setOnClickListener {
            // A brand that is empty or only whitespace shows a toast and keeps the dialog open.
            if (TextUtils.isEmpty(editTextBrand.text.toString().trim())) {
                AppUtils.showToast(requireActivity(), "Enter Tv brand name!")
            } else {
                // Logging, the confirmation toast and dismissal all happen only inside the ad
                // manager's callback, after the counter reset when shouldNavigate is true.
                InterstitialAdManager.getInstance()
                    .showWithActionCounter((activity as AppCompatActivity)) { shouldNavigate ->
                        if (shouldNavigate) {
                            myPreference.setUserActionCounter(0)
                        }
                        // The brand is trimmed again here, so leading and trailing spaces never
                        // turn into underscores in the event name.
                        submitLostRemoteRequest(editTextBrand.text.toString().trim())
                        AppUtils.showToast(requireActivity(), "Request Submitted")
                        dialog.dismiss()

                    }

            }
        }
        dialog.show()
    }

    private fun showThemeDialog() {
        // Runs from an ad callback that may fire after the fragment has been detached; without
        // this check requireContext would throw.
        if (!isAdded) return
        val dialog = Dialog(requireContext(), R.style.DialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.theme_day_night_dialog)
        try {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        } catch (_: Exception) {
        }

        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val systemThemeLayout = dialog.findViewById<LinearLayout>(R.id.system_default_layout)!!
        val lightThemeLayout = dialog.findViewById<LinearLayout>(R.id.light_layout)!!
        val darkThemeLayout = dialog.findViewById<LinearLayout>(R.id.dark_layout)!!
        val systemThemeIcon = dialog.findViewById<ImageView>(R.id.iv_system_default)!!
        val lightThemeIcon = dialog.findViewById<ImageView>(R.id.iv_light)!!
        val darkThemeIcon = dialog.findViewById<ImageView>(R.id.iv_dark)!!

        // Fills the circle of the currently stored mode; any other code leaves the icons as the
        // layout defines them.
        when (themeMode) {

            1 -> {
                systemThemeIcon.setImageDrawable(resources.getDrawable(R.drawable.theme_unselected_circle))
                lightThemeIcon.setImageDrawable(resources.getDrawable(R.drawable.theme_selected_circle))
                darkThemeIcon.setImageDrawable(resources.getDrawable(R.drawable.theme_unselected_circle))
            }

            2 -> {
                systemThemeIcon.setImageDrawable(resources.getDrawable(R.drawable.theme_unselected_circle))
                lightThemeIcon.setImageDrawable(resources.getDrawable(R.drawable.theme_unselected_circle))
                darkThemeIcon.setImageDrawable(resources.getDrawable(R.drawable.theme_selected_circle))
            }

            3 -> {
                systemThemeIcon.setImageDrawable(resources.getDrawable(R.drawable.theme_selected_circle))
                lightThemeIcon.setImageDrawable(resources.getDrawable(R.drawable.theme_unselected_circle))
                darkThemeIcon.setImageDrawable(resources.getDrawable(R.drawable.theme_unselected_circle))
            }

        }

        // Each option keeps the same order: pass through the ad manager, move the filled circle,
        // store the code (3 here), reread it into themeMode, refresh the label, dismiss, and only
        // then change the night mode, which may recreate the activity.
        systemThemeLayout.setOnClickListener {
            InterstitialAdManager.getInstance()
                .showWithActionCounter((activity as AppCompatActivity)) { shouldNavigate ->
                    if (shouldNavigate) {
                        myPreference.setUserActionCounter(0)
                    }
                    systemThemeIcon.setImageDrawable(resources.getDrawable(R.drawable.theme_selected_circle))
                    lightThemeIcon.setImageDrawable(resources.getDrawable(R.drawable.theme_unselected_circle))
                    darkThemeIcon.setImageDrawable(resources.getDrawable(R.drawable.theme_unselected_circle))
                    myPreference.setSelectedTheme(3)
                    // Reading back from preferences keeps themeMode equal to what was actually
                    // stored.
                    themeMode = myPreference.getSelectedTheme()
                    updateThemeLabel()
                    dialog.dismiss()
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

                }
        }

        // Code 1 maps to MODE_NIGHT_NO, 2 to MODE_NIGHT_YES and 3 to MODE_NIGHT_FOLLOW_SYSTEM.
        lightThemeLayout.setOnClickListener {
            InterstitialAdManager.getInstance()
                .showWithActionCounter((activity as AppCompatActivity)) { shouldNavigate ->
                    if (shouldNavigate) {
                        myPreference.setUserActionCounter(0)
                    }
                    systemThemeIcon.setImageDrawable(resources.getDrawable(R.drawable.theme_unselected_circle))
                    lightThemeIcon.setImageDrawable(resources.getDrawable(R.drawable.theme_selected_circle))
                    darkThemeIcon.setImageDrawable(resources.getDrawable(R.drawable.theme_unselected_circle))
                    myPreference.setSelectedTheme(1)
                    themeMode = myPreference.getSelectedTheme()
                    updateThemeLabel()
                    dialog.dismiss()
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                }
        }

        darkThemeLayout.setOnClickListener {
            InterstitialAdManager.getInstance()
                .showWithActionCounter((activity as AppCompatActivity)) { shouldNavigate ->
                    if (shouldNavigate) {
                        myPreference.setUserActionCounter(0)
                    }
                    systemThemeIcon.setImageDrawable(resources.getDrawable(R.drawable.theme_unselected_circle))
                    lightThemeIcon.setImageDrawable(resources.getDrawable(R.drawable.theme_unselected_circle))
                    darkThemeIcon.setImageDrawable(resources.getDrawable(R.drawable.theme_selected_circle))
                    myPreference.setSelectedTheme(2)
                    themeMode = myPreference.getSelectedTheme()
                    updateThemeLabel()
                    dialog.dismiss()
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                }
        }

        val nextBtn = dialog.findViewById<Button>(R.id.next_btn)!!
        // Closes without changing anything; the stored theme stays as it was.
        nextBtn.setOnClickListener { dialog.dismiss() }
        // Showing a dialog on a destroyed activity fails with a bad window token, so the dialog is
        // skipped in that case.
        if (!requireActivity().isDestroyed) {
            dialog.show()
        }
    }
}
