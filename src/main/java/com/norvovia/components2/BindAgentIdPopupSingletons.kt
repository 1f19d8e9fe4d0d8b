/*
 * Keeps four composable lambdas as companion-object values, so each call site reuses the same
 * instance instead of building a new lambda. They supply a grey 14sp hint text, a tinted 20dp
 * clear icon, the popup's preview, and the popup itself with empty callbacks.
 */
package com.norvovia.components2

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvovia.R

class BindAgentIdPopupSingletons {
    companion object {
        val hintTextLambda: @Composable (() -> Unit) = @Composable {

            Text(
                text = "请输入代理ID",
                style = TextStyle(
                    color = Color(0xFFB8BABF),
                    fontSize = 14.sp,
                )
            )

        }

        val previewLambda:  @Composable (() -> Unit) = @Composable {

            BindAgentIdPopupComponentPreview()

        }

        val clearIconLambda:  @Composable (() -> Unit) = @Composable {


            // The icon is built inside the lambda because painterResource can only be called from
            // a composable context.
            Icon(
                painter = painterResource(id = R.mipmap.icon_clear_input),
                contentDescription = "清除",
                tint = Color(0xFFB8BABF),
                modifier = Modifier.size(20.dp)
            )

        }

        /**
         * Both callbacks are empty, so this instance shows the popup but ignores typing and
         * dismissal.
         */
        val popupContentLambda: @Composable (() -> Unit) = @Composable {

            BindAgentIdPopupComponent(
                onInputChanged = { },
                onDismiss = { }
            )

        }
    }


}
