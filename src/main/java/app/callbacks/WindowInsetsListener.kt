package app.callbacks

import transport.BackendRequest
import transport.RedirectResponse
import callback.InsetsListener
import android.content.Context
import android.database.Cursor
import android.text.Editable
import android.util.Base64
import android.util.Log
import android.view.View
import androidx.constraintlayout.core.state.Interpolator
import androidx.constraintlayout.core.state.Transition
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.datatransport.Transformer
import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.logging.Logging
import com.google.android.datatransport.runtime.retries.RetryStrategy
import com.google.android.datatransport.runtime.util.PriorityMapping
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.shape.CornerSize
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.crashlytics.internal.CrashlyticsWorker
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender
import com.google.firebase.database.collection.ImmutableSortedMap
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.google.firebase.messaging.reporting.MessagingClientEventExtension
import com.google.firebase.platforminfo.LibraryVersionComponent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import java.net.URL

/**
 * One instance serves many callback interfaces; kind picks the branch inside each method, and any
 * unmatched kind falls to the else branch.
 */
class WindowInsetsListener(val kind:Int):
    OnApplyWindowInsetsListener,
    RetryStrategy<Any?, Any?>,
    TransportScheduleCallback,
    InsetsListener<Any?, Any?>,
    Interpolator,
    ShapeAppearanceModel.CornerSizeUnaryOperator,
    TextInputLayout.LengthCounter,
    LibraryVersionComponent.VersionExtractor<Any>,
    Continuation<Any?,Any?>,
    Transformer<Any?, Any?>,
    ImmutableSortedMap.Builder.KeyTranslator<Any?, Any?>,
    SuccessContinuation<Any,Any?>,
    OnCompleteListener<Any?>
{
    override fun apply(value: CornerSize): CornerSize {
        return MaskableFrameLayout.a(value)
    }

    override fun countLength(editable: Editable?): Int {
        return TextInputLayout.b(editable)
    }

    override fun extract(p0: Any?): String {
        // Any argument that is not a Context throws ClassCastException.
        val context=p0 as Context
        return when(kind){
            14->FirebaseCommonRegistrar.c(context)
            15->FirebaseCommonRegistrar.b(context)
            16->FirebaseCommonRegistrar.d(context)
            else->FirebaseCommonRegistrar.a(context)
        }
    }

    /**
     * Kinds 5 to 10 pick their own curves; every other kind uses Transition.b.
     */
    override fun getInterpolation(input: Float): Float {
        return when(kind){
            5->Transition.a(input)
            6->Transition.h(input)
            7->Transition.f(input)
            8->Transition.e(input)
            9->Transition.c(input)
            10->Transition.g(input)
            else->Transition.b(input)
        }
    }

    override fun onApplyWindowInsets(p0: View, p1: WindowInsetsCompat): WindowInsetsCompat {
        return ViewCompat.onApplyWindowInsets(p0,p1)
    }

    /**
     * Both branches log the same messages; only the task's success decides which one is logged.
     */
    override fun onComplete(p0: Task<Any?>) {
        when(kind){
            28->Log.d("FCM", if(!p0.isSuccessful) "Subscription failed" else "Subscribed to topic")
            else->Log.d("FCM", if(!p0.isSuccessful) "Subscription failed" else "Subscribed to topic")
        }
    }

    /**
     * Scheduling outcomes, including a null exception, produce no action.
     */
    override fun onSchedule(p0: Exception?) {

    }

    /**
     * Returns null when the response has no redirect URL; otherwise it returns a new request aimed
     * at that URL that keeps the original body and API key.
     */
    override fun shouldRetry(p0: Any?, p1: Any?): Any? {
        val backendRequest=p0 as BackendRequest
        val redirectResponse= p1 as RedirectResponse
        var newRequest:BackendRequest?=null
        val redirectedURL:URL?=redirectResponse.redirectUrl
        if(redirectedURL !=null){
            Logging.d("CctTransportBackend", "Following redirect to: %s", redirectedURL);
            newRequest=BackendRequest(redirectResponse.redirectUrl,backendRequest.requestBody,backendRequest.apiKey)
        }
        return newRequest
    }

    /**
     * Kinds 18 and 19 go to CrashlyticsWorker; 22 and all other kinds go to FcmBroadcastProcessor.
     */
    override fun then(p0: Task<Any?>): Any? {
        return when(kind){
            18->CrashlyticsWorker.b(p0)
            19->CrashlyticsWorker.a(p0)
            22->FcmBroadcastProcessor.d(p0)
            else->FcmBroadcastProcessor.c(p0)
        }
    }

    override fun translate(p0: Any?): Any {
        return ImmutableSortedMap.Builder.a(p0)
    }

    /**
     * Kind 25 expects a ConfigContainer and every other kind a FetchResponse, so a wrong argument
     * type throws ClassCastException.
     */
    override fun then(p0: Any?): Task<Any?> {
        return when(kind){
            25->FirebaseRemoteConfig.c(p0 as ConfigContainer)
            26->FirebaseRemoteConfig.e(p0 as ConfigFetchHandler.FetchResponse)
            else->FirebaseRemoteConfig.f(p0 as ConfigFetchHandler.FetchResponse)
        }
    }

    /**
     * Kind 3 maps cursor rows to contexts, kind 4 reports whether the cursor has rows, kind 20
     * sends a report, and any other kind serializes an extension.
     */
    override fun apply(p0: Any?): Any {
        return when(kind){
            3->{
                // reads backend name, priority and Base64 extras of each row
                val cursor=p0 as Cursor
                val list=ArrayList<TransportContext>()
                // Reads from the cursor's current position to the end; an empty cursor yields an
                // empty list.
                while(cursor.moveToNext()){
                    val builder=TransportContext.builder()
                        .setBackendName(cursor.getString(1))
                        .setPriority(PriorityMapping.valueOf(cursor.getInt(2)))
                    val extras=cursor.getString(3)
                    // A null extras column stays null instead of being decoded; flag 0 is
                    // Base64.DEFAULT.
                    list.add(builder.setExtras(if(extras==null) null else Base64.decode(extras,0)).build())
                }
                list
            }
            4->{
                val cursor=p0 as Cursor
                // True when the query returned at least one row; the cursor position is left
                // untouched.
                cursor.count>0
            }
            20->{
                val report=p0 as CrashlyticsReport
                DataTransportCrashlyticsReportSender.a(report)
            }
            else->{
                val extension=p0 as MessagingClientEventExtension
                extension.toByteArray()
            }
        }
    }
}
