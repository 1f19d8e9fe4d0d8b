package components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.Dialog
import com.norvovia.bean.DataBean
import com.norvovia.bean.GeneralizeruleBean
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.components2.BindAgentIdPopupComponent
import com.norvovia.components2.QrcodePopupDialog
import com.norvovia.components2.SuspendedNavComponent
import com.norvovia.components2.UserAgentStoreComponents

// The overlays of the home page: the floating navigation, the bind action sheet, the agent id
// popup and the QR code popup.

/**
 * The floating navigation of the template's type "9" module, pinned by the caller to the page's
 * lower right. dimain is the site domain the items' links are opened under and themeColor the
 * accent colour; roleId is passed on as the viewer's role.
 */
@Composable
fun FollowInfoCard(
    inuseTemplate: InuseTemplateBean?,
    data: DataBean?,
    dimain: String?,
    roleId: String?,
    themeColor: String?,
    folloverule: GeneralizeruleBean?,
    modifier: Modifier = Modifier,
) {
    SuspendedNavComponent(
        inuseTemplate = inuseTemplate,
        dataBean = data,
        channel = dimain,
        targetType = roleId,
        clickCount = themeColor,
        modifier = modifier,
    )
}

/**
 * The bind action sheet at the bottom of the page over a dimmed scrim: scan the agent code
 * (onConfirm), enter the agent id (onSubmitAgentId) or cancel (onCancel, also on the scrim).
 */
@Composable
fun UserAgentStore(
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    onSubmitAgentId: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x80000000))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onCancel
            ),
        contentAlignment = Alignment.BottomCenter
    ) {
        Box(Modifier.navigationBarsPadding()) {
            UserAgentStoreComponents.StoreActions(onFirst = onConfirm, onSecond = onSubmitAgentId, onThird = onCancel)
        }
    }
}

/** The agent id popup: onSubmit gets the entered id, onDismiss closes it. */
@Composable
fun BindAgentIdPopup(
    onSubmit: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    var agentId by rememberSaveable { mutableStateOf("") }
    Dialog(onDismissRequest = onDismiss) {
        BindAgentIdPopupComponent(
            onInputChanged = { agentId = it },
            onDismiss = onDismiss,
            onConfirm = { onSubmit(agentId) },
        )
    }
}

/**
 * What the QR code popup shows: a caption and the QR image URL, or null while it is closed. Any
 * part of the page opens it with show and it closes with dismiss.
 */
object QrcodePopupState {
    private val current = mutableStateOf<Pair<String, String>?>(null)

    val value: Pair<String, String>? get() = current.value

    fun show(caption: String, url: String) {
        current.value = caption to url
    }

    fun dismiss() {
        current.value = null
    }
}

/** The QR code popup of the home page; draws nothing while QrcodePopupState is closed. */
@Composable
fun QrcodePopup() {
    val shown = QrcodePopupState.value ?: return
    Dialog(onDismissRequest = QrcodePopupState::dismiss) {
        QrcodePopupDialog(shown.first, shown.second, QrcodePopupState::dismiss)
    }
}
