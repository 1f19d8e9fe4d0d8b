/*
 * Holds four prebuilt composable lambdas that each render HotExchangeComponent at full width. They
 * differ only in the index passed to createHotExchangeData and share the same label and customer
 * id arguments.
 */
package com.norvovia.components2

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Because these are vals on an object, each lambda is created once when the object is first used,
 * and every later read returns that same instance.
 */
object HotExchangeSingletons {
    
    // Singletons para os exemplos do HotExchangeComponent
    val example1Lambda: @Composable () -> Unit = {
        HotExchangeComponent(
            sampleData = createHotExchangeData(1),
            phoneNumberLabel = "https://example.com",
            customerId = "1284407046",
            modifier = Modifier.fillMaxWidth()
        )
    }
    
    /**
     * Identical to the first example except for the data index, which is 2 here.
     */
    val example2Lambda: @Composable () -> Unit = {
        HotExchangeComponent(
            sampleData = createHotExchangeData(2),
            phoneNumberLabel = "https://example.com",
            customerId = "1284407046",
            modifier = Modifier.fillMaxWidth()
        )
    }
    
    val example3Lambda: @Composable () -> Unit = {
        HotExchangeComponent(
            sampleData = createHotExchangeData(3),
            phoneNumberLabel = "https://example.com",
            customerId = "1284407046",
            modifier = Modifier.fillMaxWidth()
        )
    }
    
    /**
     * The last example uses index 4, so the four lambdas cover indices 1 through 4 in order.
     */
    val example4Lambda: @Composable () -> Unit = {
        HotExchangeComponent(
            sampleData = createHotExchangeData(4),
            phoneNumberLabel = "https://example.com",
            customerId = "1284407046",
            modifier = Modifier.fillMaxWidth()
        )
    }
}
