package com.tordato.countryradios.screens.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.garlano.ituner.MyApplication
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.mapping.MapActivityToService
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.common.listeners.FragmentMenuItemClickListener
import com.tordato.countryradios.databinding.CrActivityMainBinding
import com.tordato.countryradios.screens.common.tooltips.SessionTooltipLookup
import com.tordato.countryradios.screens.player.PlayerActivity
import com.tordato.countryradios.parsers.applinks.AppLinksParser
import com.tordato.countryradios.parsers.messaging.ParseLaunchActivityExtrasLookup
import com.tordato.countryradios.parsers.model.AppProxyAction
import com.tordato.radios.tr.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The main screen: the bottom bar's four tabs (home, favourites, podcasts, preferences) over the
 * navigation host. Older screens report clicks through [FragmentMenuItemClickListener], newer
 * ones through [viewModel]; both end in the same user actions. Starts the content sync and shows
 * the session's tooltip.
 */
class MainActivity : AppCompatActivity(), FragmentMenuItemClickListener {

    lateinit var binding: CrActivityMainBinding
    val viewModel: MainActivityViewModel by viewModels()

    /** Plays the stations and episodes picked in the lists. */
    private val mediaBrowserConnection by lazy { MyMediaBrowserConnection(applicationContext, MediaService2::class.java) }

    /** A station or episode to play asked for before the connection is up (a deep link at start), sent once it is. */
    private var pendingPlay: Pair<Playable, String?>? = null

    /**
     * The bottom bar's destinations. Other destinations leave the checked tab as it was.
     */
    private val tabs = listOf(R.id.tab_home, R.id.tab_favorites, R.id.tab_podcasts, R.id.tab_preferences)

    val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CrActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        // navController finds the host fragment, so it only resolves after setContentView has
        // added it.
        navController.graph = navController.navInflater.inflate(R.xml.cr_nav_main)

        binding.crBottombar.setOnItemSelectedListener { item ->
            // A tab opens over the home tab, so back from any tab returns home.
            val options = NavOptions.Builder()
                .setPopUpTo(navController.graph.startDestinationId, false)
                .setLaunchSingleTop(true)
                .build()
            // Single top keeps a repeat tap on the current tab from stacking another copy.
            navController.navigate(item.itemId, null, options)
            // Returning true lets the bar show the item as selected.
            true
        }
        // Keeps the bar in step when back presses or deep links change the destination without a
        // tap.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id in tabs) binding.crBottombar.menu.findItem(destination.id).isChecked = true
        }

        // Tooltip and deep-link home-tab actions are left to the screens that observe them.
        viewModel.userActions.observe(this) { action ->
            when (action) {
                MainActivityViewModel.UserAction.ClickedSearchBar -> goToSearch()
                is MainActivityViewModel.UserAction.ClickedItem -> openItem(action.item, action.source)
                else -> {}
            }
        }
        viewModel.globalEvents.observe(this) { event ->
            when (event) {
                is MainActivityViewModel.GlobalEvent.GoToSearch -> goToSearch()
            }
        }

        // Only on a fresh start. After recreation the sync, the tooltip and the link have already
        // run, and the same intent would reopen the link.
        if (savedInstanceState == null) {
            startService(Intent(this, APISyncService::class.java))
            lifecycleScope.launch { SessionTooltipLookup(MyApplication.getInstance().uiRemoteConfig, this@MainActivity)(this) }
            openLink(intent)
        }
        // Set before connect, so the pending item plays as soon as the connection comes up.
        mediaBrowserConnection.setConnectionListener(object : MyMediaBrowserConnection.ConnectionListener {
            override fun onConnected(mediaController: MediaControllerCompat) {
                // Cleared before openItem, which sets it again if the controller is still missing.
                pendingPlay?.let { (item, source) -> pendingPlay = null; openItem(item, source) }
            }

            override fun onDisconnected() {}
        })
        mediaBrowserConnection.connect()
    }

    override fun onDestroy() {
        mediaBrowserConnection.disconnect()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent on the newest intent, for use after this call.
        setIntent(intent)
        openLink(intent)
    }

    /**
     * A deep link (countryradios://radio/<id>, podcasts/<id>, tab/...): the intent's data, or the
     * link a push message leaves in the launch extras under [EXTRA_DEEPLINK]. A link the parser
     * does not know, or whose id is missing or not a number, is ignored.
     */
    private fun openLink(intent: Intent) {
        // No data and no link extra: nothing to open.
        val link = intent.data ?: intent.extras?.let { ParseLaunchActivityExtrasLookup(it)(EXTRA_DEEPLINK) }?.let(Uri::parse) ?: return
        // A link the parser can't handle throws and is treated like an unknown one.
        val action = try {
            AppLinksParser.parseDeeplink(link.host.orEmpty(), link.pathSegments, link)
        } catch (e: RuntimeException) {
            null
        }
        when (action) {
            is AppProxyAction.OpenHomeTab -> {
                binding.crBottombar.selectedItemId = R.id.tab_home
                // The tab key goes to whoever observes the user actions.
                viewModel.mutableUserActions.value = MainActivityViewModel.UserAction.DeeplinkSelectHomeTab(action.tabKey)
            }
            AppProxyAction.MenuPodcasts -> binding.crBottombar.selectedItemId = R.id.tab_podcasts
            AppProxyAction.MenuStationsOrLocals -> navController.navigate(R.id.stationsFragment)
            is AppProxyAction.PlayRadio -> action.eitherRadioID?.let { Radio.get(MyApplication.getInstance().daoSession, it) }?.let { radio ->
                if (action.addFavorite) addFavorite(radio)
                openItem(radio, null)
            }
            is AppProxyAction.ShowPodcastEpisodes -> lifecycleScope.launch {
                // The local podcast first, then the API cache. A failing cache read counts as not
                // found, and nothing opens.
                val podcast = withContext(Dispatchers.IO) {
                    action.eitherPodcastID?.let { id ->
                        PodcastsRepository.getInstance().getLocalPodcast(id) ?: runCatching { API.sPodcastCache.get(id) }.getOrNull()
                    }
                } ?: return@launch
                if (action.addFavorite) addFavorite(podcast)
                openItem(podcast, null)
            }
            else -> {}
        }
    }

    private fun addFavorite(item: UserSelectable) {
        val favorites = RecentFavoritesUseCase(UserContentRepository(), PodcastsRepository.getInstance(), MyApplication.getInstance().analyticsManager)
        // Only ever sets, never toggles, so opening a link to an existing favourite keeps it.
        if (!favorites.isFavorite(item)) favorites.setIsFavorite(item, true)
    }

    private fun goToSearch() {
        navController.navigate(R.id.action_to_searchFragment)
    }

    /** A podcast opens its episodes; playing a station or an episode is the media service's. */
    private fun openItem(item: UserSelectable, source: String?) {
        if (item is Podcast) {
            // The key must match the argument name that PodcastDetailFragmentArgs reads.
            navController.navigate(R.id.podcastDetailFragment, bundleOf("argPodcast" to item))
        } else if (item is Playable) {
            val controller = mediaBrowserConnection.mediaController
            if (controller == null) {
                // Only the latest item waits. Asking again before the connection is up replaces
                // the earlier one.
                pendingPlay = item to source
            } else {
                controller.sendCommand("COMMAND_PLAY_NEW_ITEM", MapActivityToService.toCommandBundle(this, item, source), null)
                // The player screen opens only once the play command has been sent.
                startActivity(Intent(this, PlayerActivity::class.java))
            }
        }
    }

    override fun onItemClickedListener(item: NavigationEntityItem, source: String?) {
        // Items that are not selectable are ignored.
        if (item is UserSelectable) viewModel.userClickedItem(item, source)
    }

    override fun onSearchBarClicked() {
        viewModel.userClickedSearchBar()
    }

    companion object {
        /** The launch extra a push message carries its deep link in. */
        const val EXTRA_DEEPLINK = "deeplink"
    }
}
