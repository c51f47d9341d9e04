package fr.alvolix.alvolix.utils

import android.content.Context
import android.widget.ImageView

import com.squareup.picasso.Picasso

import fr.alvolix.alvolix.R

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import timber.log.Timber

/** Dispose this disposable by the given [CompositeDisposable].  */
fun Disposable.disposedBy(disposeBag: CompositeDisposable) {
    disposeBag.add(this)
}

/** The app's one Picasso, built on first use; its listener logs load failures. */
private var picasso: Picasso? = null

fun picasso(context: Context): Picasso = picasso ?: Picasso.Builder(context.applicationContext)
    .listener({ _, _, exception -> Timber.e(exception) })
    .build().also { picasso = it }

fun ImageView.loadImage(url: String?) {
    if (url != null) {
        // The placeholder covers both loading and errors.
        picasso(this.context)
            .load(url)
            .placeholder(R.drawable.placeholder)
            .error(R.drawable.placeholder)
            .into(this)
    } else {
        // With no URL the placeholder still loads, so the view never keeps an earlier image.
        Picasso
            .get()
            .load(R.drawable.placeholder)
            .error(R.drawable.placeholder)
            .into(this)
    }
}

/**
 * Reformats [date]: style 1 yields "HH:mm" one hour earlier than the parsed time,
 * style 2 yields "dd/MM/yyyy HH:mm"; any other style yields an empty string.
 */
fun parseDate(date: String?, style: Int): String = when (style) {
    1 -> {
        // Locale.US so English month names parse whatever the device language.
        SimpleDateFormat(
            "MMM dd yyyy HH:mm:ss z",
            Locale.US
        ).let { sdf ->
            SimpleDateFormat(
                "HH:mm",
                Locale.FRANCE
            ).let { output ->
                Calendar.getInstance().let {
                    // Null or non-matching input throws here instead of yielding an empty string.
                    it.time = sdf.parse(date)
                    // A parsed 21:00 becomes 20:00, formatted in the device's default time zone.
                    it.add(Calendar.HOUR_OF_DAY, -1)
                    output.format(it.time)
                }
            }
        }
    }
    2 -> {
        SimpleDateFormat(
            "E, dd MMM yyyy HH:mm:ss ZZZ",
            Locale.ENGLISH
        ).parse(date).let {
            SimpleDateFormat(
                "dd/MM/yyyy HH:mm",
                Locale.FRANCE
            ).format(it)
        }
    }
    else -> ""
}
