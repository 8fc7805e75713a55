// Stand-in for Firebase Dynamic Links, whose link service can't be had here: a link shortener that
// keeps, for the process, which long link each short key stands for. Making a short link fails, as
// the service would, when no link or prefix was given or the device has no active network.
package com.google.firebase.dynamiclinks

import android.app.ActivityThread
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class FirebaseDynamicLinks private constructor() {
    private val longLinks = ConcurrentHashMap<String, Uri>()

    fun createDynamicLink() = DynamicLink.Builder(this)

    /** The long link that the intent's short link stands for, or the intent's link itself. */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData> {
        val link = intent.data
        return Tasks.forResult(PendingDynamicLinkData(link?.let { longLinks[it.toString()] } ?: link))
    }

    internal fun shorten(link: Uri, domainUriPrefix: String): Task<ShortDynamicLink> {
        val manager = ActivityThread.currentApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (manager.activeNetwork == null) return Tasks.forException(IOException("The link service is out of reach"))
        val key = Integer.toString(link.toString().hashCode(), 36).replace('-', 'z')
        val shortLink = Uri.parse("${domainUriPrefix.trimEnd('/')}/$key")
        longLinks[shortLink.toString()] = link
        return Tasks.forResult(object : ShortDynamicLink {
            override val shortLink = shortLink
        })
    }

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance() = instance
    }
}

class DynamicLink {
    class AndroidParameters private constructor() {
        class Builder {
            fun build() = AndroidParameters()
        }
    }

    class Builder internal constructor(private val links: FirebaseDynamicLinks) {
        private var link: Uri? = null
        private var domainUriPrefix: String? = null

        fun setLink(link: Uri) = apply { this.link = link }

        fun setDomainUriPrefix(domainUriPrefix: String) = apply { this.domainUriPrefix = domainUriPrefix }

        fun setAndroidParameters(androidParameters: AndroidParameters) = this

        fun buildShortDynamicLink(suffix: Int): Task<ShortDynamicLink> {
            val link = link ?: return Tasks.forException(IllegalArgumentException("No link was set"))
            val prefix = domainUriPrefix ?: return Tasks.forException(IllegalArgumentException("No domain prefix was set"))
            return links.shorten(link, prefix)
        }
    }
}

interface ShortDynamicLink {
    val shortLink: Uri?

    object Suffix {
        const val SHORT = 2
    }
}

class PendingDynamicLinkData internal constructor(val link: Uri?)
