/*
 * Renders a white card of after-sale phone numbers for one province, city and district, and lets
 * the user change that region through a bottom-sheet picker dialog. MineAfterSalePhoneComponent
 * holds the displayed region names, codes, phone list and work time as Compose state. It seeds
 * them from the model and then, when a zbid is available, from an IP lookup and a region page
 * fetched through MineManager. The dialog reads that state as its starting selection, keeps its
 * own draft selection and search results, and reports a final choice through onSelected. The card
 * then re-queries phones for the chosen province and city and applies only the newest response,
 * while buildOption, joinNonBlank and dialPhone are stateless helpers used along the way.
 */
package app.mine.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.norvovia.R
import com.norvovia.bean.MineAfterSaleCityUiModel
import com.norvovia.bean.MineAfterSalePhoneAreaBean
import com.norvovia.bean.MineAfterSalePhoneByIpBean
import com.norvovia.bean.MineAfterSalePhonePageBean
import com.norvovia.bean.MineAfterSalePhoneSectionUiModel
import app.liveroom.notify.LiveRoomNotificationUtils
import app.melrarix.ToastUtils
import app.net.request.MineManager
import coroutine.DelayUtils
import iconfont.MaterialIcons
import kotlinx.coroutines.launch

/**
 * The phone list and work time fall back to the model defaults whenever the region state is empty,
 * so the card can render before any request finishes.
 */
@Composable
fun MineAfterSalePhoneComponent(
    model: MineAfterSalePhoneSectionUiModel,
    modifier: Modifier = Modifier
) {
    // The context is captured here so that the click lambda in each phone row can hand it to
    // dialPhone.
    val context = LocalContext.current
    // This scope belongs to the composable, so phone re-queries launched after a picker selection
    // are cancelled when the card leaves composition.
    val scope = rememberCoroutineScope()

    // 获取 FirstZbid，失败时为空
    val zbid = remember {
        // remember without keys runs loadFirstZbid once while the card stays composed. A blank
        // result later skips the IP lookup, the region page request and the network part of the
        // re-query after a selection.
        runCatching { LiveRoomNotificationUtils.loadFirstZbid() }.getOrNull().orEmpty()
    }

    // These three names drive the header label through joinNonBlank and are also passed to the
    // dialog as its starting selection, so they have to stay in step with the codes below.
    val provinceName = remember { mutableStateOf("") }
    val cityName = remember { mutableStateOf("") }
    val districtName = remember { mutableStateOf("") }
    // ipProvinceCode, selectedCityCode and selectedAreaCode are set both by the IP lookup and by
    // picker selections. The dialog uses them to preselect each level by code before it falls back
    // to names.
    val ipProvinceCode = remember { mutableStateOf("") }
    val selectedCityCode = remember { mutableStateOf("") }
    val selectedAreaCode = remember { mutableStateOf("") }
    // phoneList and workTime hold the region-specific values. An empty list or blank text here
    // makes the card show model.defaultPhoneList or model.workTime instead.
    val phoneList = remember { mutableStateOf(emptyList<String>()) }
    val workTime = remember { mutableStateOf("") }
    // This holds the full region rows from the unfiltered page request, and the picker builds its
    // province, city and district columns only from this list.
    val areaList = remember { mutableStateOf(emptyList<MineAfterSalePhoneAreaBean>()) }
    val showAreaPicker = remember { mutableStateOf(false) }
    // This counter is bumped on every selection. Each launched re-query compares its captured
    // value with it, so only the newest selection writes results.
    val phoneRequestId = remember { mutableStateOf(0) }

    // Keyed on model, so a new model reruns the whole sequence: local seed, then the optional IP
    // lookup, then the region page. Work still running for the previous key is cancelled when the
    // key changes.
    LaunchedEffect(model) {
        // 先用 model 中的城市数据初始化
        val fallbackCity = model.cityList.firstOrNull()
        // Only the first model city is used as the seed. With no cities the text and phones are
        // cleared, so values from an earlier model do not linger.
        if (fallbackCity != null) {
            provinceName.value = fallbackCity.provinceName
            cityName.value = fallbackCity.cityName
            districtName.value = fallbackCity.districtName
            phoneList.value = fallbackCity.phoneList
            workTime.value = fallbackCity.workTime
        } else {
            provinceName.value = ""
            cityName.value = ""
            districtName.value = ""
            phoneList.value = emptyList()
            workTime.value = ""
        }

        // Without a zbid no request is made here, which leaves the card on the model's city data
        // and the picker with an empty area list.
        if (zbid.isBlank()) return@LaunchedEffect

        // 城市列表为空时，通过 IP 获取当前省市区和对应电话
        if (model.cityList.isEmpty()) {
            // The IP lookup runs only when the model supplies no cities. A thrown exception, an
            // unsuccessful response or a null dataBean all leave the seeded values unchanged.
            val ipResp = runCatching { MineManager.getAfterSalePhoneByIp(zbid) }.getOrNull()
            val ipData: MineAfterSalePhoneByIpBean? =
                ipResp?.takeIf { it.isSuccess }?.dataBean

            if (ipData != null) {
                provinceName.value = ipData.provinceName.orEmpty()
                cityName.value = ipData.cityName.orEmpty()
                districtName.value = ipData.areaName.orEmpty()
                ipProvinceCode.value = ipData.provinceCode.orEmpty()
                selectedCityCode.value = ipData.cityCode.orEmpty()
                selectedAreaCode.value = ipData.areaCode.orEmpty()
                // Null fields become empty strings, so joinNonBlank simply drops them from the
                // header label.
                phoneList.value = ipData.phoneList ?: emptyList()
                workTime.value = ipData.workTime.orEmpty()
            }
        }

        // 获取分页列表，用于省市区选择
        val pageResp = runCatching {
            // No province or city filter is passed and pageSize is 1000, so the picker receives
            // one page of regions; rows beyond that page are not loaded.
            MineManager.getAfterSalePhonePage(
                zbId = zbid,
                pageSize = 1000
            )
        }.getOrNull()
        val pageData: MineAfterSalePhonePageBean? =
            pageResp?.takeIf { it.isSuccess }?.dataBean
        // list wins when it is non-null, and rows is used otherwise. Any failure yields an empty
        // list, which makes the picker columns show only their empty hints.
        areaList.value = pageData?.list ?: pageData?.rows ?: emptyList()
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = model.title,
                color = Color(0xFF202124),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(Modifier.weight(1f))
            // The region switcher appears when the model has cities or sets useAreaPicker.
            // Otherwise the header shows only the title and the picker can't be opened.
            if (model.cityList.isNotEmpty() || model.useAreaPicker) {
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .clickable { showAreaPicker.value = true }
                        .padding(horizontal = 4.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // For example, province "P", a blank city and district "D" give "P-D"; all
                    // three blank give the joinNonBlank placeholder.
                    Text(
                        text = joinNonBlank(provinceName.value, cityName.value, districtName.value),
                        color = Color(0xFF202124),
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Spacer(Modifier.width(4.dp))
                    Image(
                        painter = painterResource(R.mipmap.arrow_swap),
                        contentDescription = null,
                        modifier = Modifier.size(14.dp)
                    )
                }
            }
        }

        // ifBlank falls back to the model's work time, so a region without hours still shows the
        // section-wide hours if there are any.
        val effectiveWorkTime = workTime.value.ifBlank { model.workTime }
        if (effectiveWorkTime.isNotBlank()) {
            Spacer(Modifier.height(8.dp))
            Text(
                text = "工作时间 $effectiveWorkTime",
                color = Color(0xFF919499),
                fontSize = 13.sp
            )
        }

        val effectivePhoneList = phoneList.value.ifEmpty { model.defaultPhoneList }
        if (effectivePhoneList.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            // Dividers are drawn only before rows with index greater than 0, so a single number
            // has no divider.
            effectivePhoneList.forEachIndexed { index, phone ->
                if (index > 0) {
                    HorizontalDivider(thickness = 1.dp, color = Color(0xFFF0F0F0))
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        text = phone,
                        color = Color(0xFF202124),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium,
                        letterSpacing = 0.5.sp
                    )
                    Spacer(Modifier.weight(1f))
                    // Tapping this label passes the row's own number to dialPhone, which opens the
                    // dialer rather than placing the call.
                    Text(
                        text = "拨打",
                        modifier = Modifier
                            .clip(RoundedCornerShape(20.dp))
                            .border(1.dp, Color(0xFF408BFF), RoundedCornerShape(20.dp))
                            .clickable { dialPhone(context, phone) }
                            .padding(horizontal = 20.dp, vertical = 1.dp),
                        color = Color(0xFF408BFF),
                        fontSize = 14.sp
                    )
                }
            }
        }
    }

    // 二次确认省市区，仅在点击切换时弹出
    if (showAreaPicker.value) {
        // The dialog is composed only while showAreaPicker is true, so its remembered state,
        // including its one-time setup flag, starts fresh each time it opens.
        AfterSaleCityPickerDialog(
            areas = areaList.value,
            ipProvinceCode = ipProvinceCode.value,
            ipCityCode = selectedCityCode.value,
            ipAreaCode = selectedAreaCode.value,
            ipProvinceName = provinceName.value,
            ipCityName = cityName.value,
            ipAreaName = districtName.value,
            zbid = zbid,
            onSelected = { finalProvinceName, finalCityName, finalAreaName,
                           finalProvinceCode, finalCityCode, finalAreaCode ->
                // 省市区选择变更时，更新文案并记录 ID，再重新获取电话列表
                provinceName.value = finalProvinceName
                cityName.value = finalCityName
                districtName.value = finalAreaName
                ipProvinceCode.value = finalProvinceCode
                selectedCityCode.value = finalCityCode
                selectedAreaCode.value = finalAreaCode
                showAreaPicker.value = false
                phoneRequestId.value += 1
                val requestId = phoneRequestId.value

                scope.launch {
                    // The header already shows the new names at this point. A blank zbid skips the
                    // request and goes straight to the model fallback below.
                    val areas = if (zbid.isBlank()) {
                        emptyList()
                    } else {
                        // The page is filtered by the province and city codes but not by district,
                        // so the district is matched locally afterwards. A code the user left
                        // unselected is sent blank.
                        val pageResp = runCatching {
                            MineManager.getAfterSalePhonePage(
                                zbId = zbid,
                                provinceCode = finalProvinceCode,
                                cityCode = finalCityCode
                            )
                        }.getOrNull()
                        val pageData: MineAfterSalePhonePageBean? =
                            pageResp?.takeIf { it.isSuccess }?.dataBean
                        pageData?.list ?: pageData?.rows ?: emptyList()
                    }

                    // A newer selection has started its own request, so this result is stale.
                    if (requestId != phoneRequestId.value) return@launch

                    // Example: choosing city C in province P first looks for a model entry named C
                    // whose province is P or blank, then for any entry named C. With no match the
                    // phones and hours are cleared, so the card shows the model defaults.
                    if (areas.isEmpty()) {
                        // 接口无数据时回退到 model 中的城市配置
                        val selected = model.cityList.firstOrNull {
                            it.cityName == finalCityName &&
                                (it.provinceName.isBlank() || it.provinceName == finalProvinceName)
                        } ?: model.cityList.firstOrNull { it.cityName == finalCityName }

                        if (selected != null) {
                            phoneList.value = selected.phoneList
                            workTime.value = selected.workTime
                        } else {
                            phoneList.value = emptyList()
                            workTime.value = ""
                        }
                        return@launch
                    }

                    // Matching narrows from district plus city, to city alone, to the first row.
                    // areas is non-empty here, so first() has a row to return. Example: choosing
                    // district D2 when the response lists only D1 of the same city picks the D1
                    // row and shows its phones.
                    val matched = areas.firstOrNull {
                        it.areaName == finalAreaName && it.cityName == finalCityName
                    } ?: areas.firstOrNull { it.cityName == finalCityName } ?: areas.first()

                    phoneList.value = matched.phoneList ?: emptyList()
                    workTime.value = matched.workTime.orEmpty()
                    // The district code is replaced only when a district was chosen and the row
                    // carries one, so a city-level choice keeps an empty area code. The city and
                    // province codes are taken whenever the row provides them.
                    if (finalAreaCode.isNotBlank() && matched.areaCode != null) {
                        selectedAreaCode.value = matched.areaCode.orEmpty()
                    }
                    matched.cityCode?.let { selectedCityCode.value = it }
                    matched.provinceCode?.let { ipProvinceCode.value = it }
                }
            },
            onDismiss = { showAreaPicker.value = false }
        )
    }
}

/**
 * 地区选择弹框：省份、城市、区县三栏选择，支持关键词搜索
 */
@Composable
private fun AfterSaleCityPickerDialog(
    areas: List<MineAfterSalePhoneAreaBean>,
    ipProvinceCode: String,
    ipCityCode: String,
    ipAreaCode: String,
    ipProvinceName: String,
    ipCityName: String,
    ipAreaName: String,
    zbid: String,
    onSelected: (
        finalProvinceName: String,
        finalCityName: String,
        finalAreaName: String,
        finalProvinceCode: String,
        finalCityCode: String,
        finalAreaCode: String
    ) -> Unit,
    onDismiss: () -> Unit
) {
    // 搜索关键词
    val searchKeyword = remember { mutableStateOf("") }
    // The search effect replaces these results wholesale, and they are cleared as soon as the
    // keyword becomes blank.
    val searchResults = remember { mutableStateOf(listOf<AreaOptionItem>()) }

    // This is a draft selection local to the dialog. Nothing reaches the card until onSelected is
    // called from the confirm label or a search row, and dismissing discards it.
    val selectedProvinceCode = remember { mutableStateOf("") }
    val selectedProvince = remember { mutableStateOf("") }
    val selectedCityCode = remember { mutableStateOf("") }
    val selectedCity = remember { mutableStateOf("") }
    val selectedAreaCode = remember { mutableStateOf("") }
    val selectedArea = remember { mutableStateOf("") }

    // Recomputed on every recomposition, it decides whether the search results or the three
    // columns are shown.
    val isSearching = searchKeyword.value.isNotBlank()

    // 是否已完成初始选择
    val dialogVisible = remember { mutableStateOf(false) }

    // 弹框每次打开首次构建时初始化选择
    LaunchedEffect(areas) {
        // Keyed on areas, so if the dialog opens before the region page has loaded, setup waits
        // and runs once the list arrives. dialogVisible then stops later list changes from
        // overwriting the user's picks.
        if (!dialogVisible.value && areas.isNotEmpty()) {
            dialogVisible.value = true
            // Province and city are matched by code first, then by name. A miss leaves that level
            // blank, which also empties the lists that depend on it.
            buildOption(areas, ipProvinceCode, ipProvinceName, { it.provinceCode }, { it.provinceName })
                ?.let { option ->
                    selectedProvinceCode.value = option.code
                    selectedProvince.value = option.name
                }
            buildOption(areas, ipCityCode, ipCityName, { it.cityCode }, { it.cityName })
                ?.let { option ->
                    selectedCityCode.value = option.code
                    selectedCity.value = option.name
                }
            // 区县：优先按 areaCode + cityCode 精确匹配
            val effectiveAreaOption = if (ipAreaCode.isNotBlank()) {
                // Requiring the city code as well keeps a row with the same area code in another
                // city from being picked. When ipCityCode is blank, any row with the area code is
                // accepted.
                val matched = areas.firstOrNull {
                    it.areaCode == ipAreaCode &&
                        (ipCityCode.isBlank() || it.cityCode == ipCityCode)
                }
                matched?.let { AreaOption(it.areaCode.orEmpty(), it.areaName.orEmpty()) }
                    ?: buildOption(areas, "", ipAreaName, { it.areaCode }, { it.areaName })
            } else {
                // An empty code makes buildOption match by district name only, taking the first
                // row with that name even if it sits in another city.
                buildOption(areas, "", ipAreaName, { it.areaCode }, { it.areaName })
            }
            effectiveAreaOption?.let { option ->
                selectedAreaCode.value = option.code
                selectedArea.value = option.name
            }
        }
    }

    // 根据省级构建城市列表
    val cityList = remember(areas, selectedProvinceCode.value) {
        // Recomputed only when areas or the province code change. Rows with a null or blank city
        // code or name are dropped, and distinctBy keeps the first name seen for each code; for
        // example, two district rows under the same city code collapse into one city option.
        areas.filter { it.provinceCode == selectedProvinceCode.value }.mapNotNull { bean ->
            val code = bean.cityCode?.takeIf { it.isNotBlank() }
            val name = bean.cityName?.takeIf { it.isNotBlank() }
            if (code != null && name != null) AreaOption(code, name) else null
        }.distinctBy { it.code }
    }

    // 根据城市构建区县列表
    val districtList = remember(areas, selectedCityCode.value) {
        // Filters by city code alone, not by province, and lists each district code once.
        areas.filter { it.cityCode == selectedCityCode.value }.mapNotNull { bean ->
            val code = bean.areaCode?.takeIf { it.isNotBlank() }
            val name = bean.areaName?.takeIf { it.isNotBlank() }
            if (code != null && name != null) AreaOption(code, name) else null
        }.distinctBy { it.code }
    }

    // 构建省级列表
    val provinceList = remember(areas) {
        // One option is made per distinct province code, in the order each code first appears in
        // areas.
        areas.mapNotNull { bean ->
            val code = bean.provinceCode?.takeIf { it.isNotBlank() }
            val name = bean.provinceName?.takeIf { it.isNotBlank() }
            if (code != null && name != null) AreaOption(code, name) else null
        }.distinctBy { it.code }
    }

    // 搜索接口调用，输入关键字后发起异步请求并更新列表
    androidx.compose.runtime.LaunchedEffect(searchKeyword.value) {
        // Clearing the keyword empties the results at once, skipping the delay and the request.
        if (searchKeyword.value.isBlank()) {
            searchResults.value = emptyList()
            return@LaunchedEffect
        }

        // 简单防抖，关键词变化时本次请求随协程一起取消
        DelayUtils.delay(300L)
        // Searches with the keyword only, with no province or city filter. Failures produce an
        // empty list and the empty-state text.
        val response = runCatching {
            MineManager.getAfterSalePhonePage(
                zbId = zbid,
                keyword = searchKeyword.value
            )
        }.getOrNull()
        val pageData: MineAfterSalePhonePageBean? =
            response?.takeIf { it.isSuccess }?.dataBean

        // Rows with a blank full name are dropped. Code, name and level come from the most
        // specific non-null field, so a row with only province fields becomes level "province"
        // with the province code. The raw fields keep each level separately so that a tap can fill
        // all three selections.
        val rows = (pageData?.list ?: pageData?.rows ?: emptyList<MineAfterSalePhoneAreaBean>()).mapNotNull { bean ->
            val areaName = bean.areaFullName.orEmpty()
            if (areaName.isBlank()) null else AreaOptionItem(
                areaCode = bean.areaCode ?: bean.cityCode ?: bean.provinceCode.orEmpty(),
                areaName = bean.areaName ?: bean.cityName ?: bean.provinceName.orEmpty(),
                areaFullName = areaName,
                level = if (bean.areaCode != null) "district" else if (bean.cityCode != null) "city" else "province",
                provinceName = bean.provinceName.orEmpty(),
                cityName = bean.cityName.orEmpty(),
                areaNameRaw = bean.areaName.orEmpty(),
                provinceCode = bean.provinceCode.orEmpty(),
                cityCode = (bean.cityCode.orEmpty()),
                areaCodeRaw = (bean.areaCode.orEmpty())
            )
        }
        // This line is reached only when the keyword stayed unchanged through the delay and the
        // request, since any change cancels this coroutine.
        searchResults.value = rows
    }

    // usePlatformDefaultWidth = false lets the content span the full width, so the sheet sits at
    // the bottom with the full-screen dismiss layer behind it.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.BottomCenter
        ) {
            // 遮罩点击关闭
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(onClick = onDismiss)
            )
            // The sheet takes 65 percent of the height and is drawn above the dismiss layer.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.65f)
                    .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                    .background(Color.White)
            ) {
                // 标题栏
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "取消",
                        modifier = Modifier.clickable { onDismiss() },
                        color = Color(0xFF969799),
                        fontSize = 15.sp
                    )
                    Spacer(Modifier.weight(1f))
                    Text(
                        text = "选择地区",
                        color = Color(0xFF202124),
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(Modifier.weight(1f))
                    Text(
                        text = "确认",
                        modifier = Modifier.clickable {
                            // The draft is handed over as it is, so any level the user left
                            // unselected arrives as a blank name and code. The dialog does not
                            // close itself; the card's onSelected sets showAreaPicker to false.
                            onSelected(
                                selectedProvince.value,
                                selectedCity.value,
                                selectedArea.value,
                                selectedProvinceCode.value,
                                selectedCityCode.value,
                                selectedAreaCode.value
                            )
                        },
                        color = Color(0xFF408BFF),
                        fontSize = 15.sp
                    )
                }

                HorizontalDivider(thickness = 1.dp, color = Color(0xFFF0F0F0))

                // 搜索输入框
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                        .clip(RoundedCornerShape(20.dp))
                        .background(Color.White)
                        .border(1.dp, Color(0xFFE5E6E7), RoundedCornerShape(20.dp))
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    MaterialIcons.Icon(
                        name = "search-line",
                        size = 16.sp,
                        color = Color(0xFFC8C9CC)
                    )
                    Spacer(Modifier.width(6.dp))
                    Box(modifier = Modifier.weight(1f)) {
                        // Every keystroke updates searchKeyword, which restarts the debounced
                        // search effect.
                        BasicTextField(
                            value = searchKeyword.value,
                            onValueChange = { searchKeyword.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = TextStyle(
                                color = Color(0xFF202124),
                                fontSize = 14.sp
                            ),
                            singleLine = true,
                            cursorBrush = SolidColor(Color(0xFF408BFF)),
                            decorationBox = { innerTextField ->
                                if (searchKeyword.value.isEmpty()) {
                                    Text(
                                        text = "搜索",
                                        color = Color(0xFFC8C9CC),
                                        fontSize = 14.sp
                                    )
                                }
                                innerTextField()
                            }
                        )
                    }
                }

                // A non-blank keyword hides the columns but keeps the draft selection, which shows
                // again once the keyword is cleared.
                if (isSearching) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                    ) {
                        Text(
                            text = "为你推荐",
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                            color = Color(0xFF969799),
                            fontSize = 13.sp
                        )
                        HorizontalDivider(thickness = 1.dp, color = Color(0xFFF0F0F0))
                        // Results for the previous keyword stay on screen until the new request
                        // finishes. This state therefore appears only when nothing has finished
                        // yet or the latest finished search found nothing.
                        if (searchResults.value.isEmpty()) {
                            // 空态
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .weight(1f)
                                    .padding(vertical = 40.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = "暂无搜索结果",
                                    color = Color(0xFFC8C9CC),
                                    fontSize = 14.sp
                                )
                            }
                        } else {
                            // 搜索结果列表
                            LazyColumn(modifier = Modifier.weight(1f)) {
                                items(searchResults.value) { item ->
                                    Column(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clickable {
                                                // A tap copies all six raw fields into the draft and
                                                // confirms immediately, so a search pick needs no
                                                // confirm press. For a province-level row, the city
                                                // and district values are empty strings.
                                                selectedProvinceCode.value = item.provinceCode
                                                selectedProvince.value = item.provinceName
                                                selectedCityCode.value = item.cityCode
                                                selectedCity.value = item.cityName
                                                selectedAreaCode.value = item.areaCodeRaw
                                                selectedArea.value = item.areaNameRaw
                                                onSelected(
                                                    item.provinceName,
                                                    item.cityName,
                                                    item.areaNameRaw,
                                                    item.provinceCode,
                                                    item.cityCode,
                                                    item.areaCodeRaw
                                                )
                                            }
                                            .padding(vertical = 8.dp, horizontal = 10.dp)
                                    ) {
                                        Column {
                                            Text(
                                                text = item.provinceName,
                                                color = Color(0xFF2B2B2C),
                                                fontSize = 14.sp
                                            )
                                            Spacer(Modifier.height(4.dp))
                                            // The second line uses areaName, which for a
                                            // city-level or province-level row already holds the
                                            // city or province name.
                                            Text(
                                                text = "${item.provinceName}-${item.cityName}-${item.areaName}",
                                                color = Color(0xFF8E93A4),
                                                fontSize = 12.sp
                                            )
                                        }
                                    }
                                    HorizontalDivider(thickness = 1.dp, color = Color(0xFFE0E0E0))
                                }
                            }
                        }
                    }
                } else {
                    // 省、市、区三栏选择
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                    ) {
                        // Changing the province clears city and district, so the draft never pairs
                        // a city with a different province. The city list then recomputes from the
                        // new code.
                        PickerColumn(
                            options = provinceList,
                            selectedCode = selectedProvinceCode.value,
                            emptyText = "请选择省份",
                            onSelect = { option ->
                                selectedProvinceCode.value = option.code
                                selectedProvince.value = option.name
                                selectedCityCode.value = ""
                                selectedCity.value = ""
                                selectedAreaCode.value = ""
                                selectedArea.value = ""
                            },
                            modifier = Modifier.weight(1f)
                        )
                        VerticalDivider(thickness = 1.dp, color = Color(0xFFF0F0F0))
                        // cityList stays empty until a province code is set, so this column shows
                        // its empty hint until then.
                        PickerColumn(
                            options = cityList,
                            selectedCode = selectedCityCode.value,
                            emptyText = "请先选择省份",
                            onSelect = { option ->
                                selectedCityCode.value = option.code
                                selectedCity.value = option.name
                                selectedAreaCode.value = ""
                                selectedArea.value = ""
                            },
                            modifier = Modifier.weight(1f)
                        )
                        // The district column is added only once a city is chosen, so the row
                        // splits into two or three equal weights.
                        if (selectedCityCode.value.isNotBlank()) {
                            VerticalDivider(thickness = 1.dp, color = Color(0xFFF0F0F0))
                            PickerColumn(
                                options = districtList,
                                selectedCode = selectedAreaCode.value,
                                emptyText = "请先选择城市",
                                onSelect = { option ->
                                    selectedAreaCode.value = option.code
                                    selectedArea.value = option.name
                                },
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * 地区选择弹框中的单栏列表，为空时展示提示文案
 */
@Composable
private fun PickerColumn(
    options: List<AreaOption>,
    selectedCode: String,
    emptyText: String,
    onSelect: (AreaOption) -> Unit,
    modifier: Modifier = Modifier
) {
    // Highlighting compares codes, so an option turns blue only when its code equals the current
    // draft code. A blank draft code highlights nothing, because options with blank codes were
    // filtered out.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .background(Color(0xFFFBFBFC))
    ) {
        if (options.isEmpty()) {
            Text(
                text = emptyText,
                modifier = Modifier.align(Alignment.Center),
                color = Color(0xFFC8C9CC),
                fontSize = 13.sp
            )
        } else {
            // Options are rendered in the order given, and each row calls onSelect with its own
            // option.
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                items(options) { option ->
                    val selected = option.code == selectedCode
                    Text(
                        text = option.name,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSelect(option) }
                            .padding(horizontal = 12.dp, vertical = 12.dp),
                        color = if (selected) Color(0xFF408BFF) else Color(0xFF202124),
                        fontSize = 14.sp
                    )
                }
            }
        }
    }
}

/**
 * Blank parts are dropped before joining with "-", so a missing city never leaves a double
 * separator.
 */
private fun joinNonBlank(province: String, city: String, district: String): String {
    val parts = listOf(province, city, district).filter { it.isNotBlank() }
    return if (parts.isEmpty()) "请选择" else parts.joinToString(separator = "-")
}

private fun dialPhone(context: Context, phoneNumber: String) {
    // A blank number shows a toast and returns before any intent is built.
    if (phoneNumber.isBlank()) {
        ToastUtils.showMessageIfNotNull("电话号码不能为空")
        return
    }

    // 打开系统拨号界面
    try {
        // ACTION_DIAL only opens the dialer with the number filled in and needs no call
        // permission. Any exception from startActivity, such as a missing dialer app, is turned
        // into a toast.
        val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
        context.startActivity(dialIntent)
    } catch (_: Exception) {
        ToastUtils.showMessageIfNotNull("无法打开拨号界面")
    }
}

/**
 * Looks up one level of the region tree by code first and then by name, returning the first
 * matching row's code and name with nulls turned into empty strings. It returns null when neither
 * matches or both inputs are blank. Example: a blank code with name N picks the first row whose
 * name getter returns N.
 */
private fun buildOption(
    areas: List<MineAfterSalePhoneAreaBean>,
    code: String,
    name: String,
    getCode: (MineAfterSalePhoneAreaBean) -> String?,
    getName: (MineAfterSalePhoneAreaBean) -> String?
): AreaOption? {
    if (code.isNotBlank()) {
        areas.firstOrNull { getCode(it) == code }?.let {
            return AreaOption(getCode(it).orEmpty(), getName(it).orEmpty())
        }
    }
    if (name.isNotBlank()) {
        areas.firstOrNull { getName(it) == name }?.let {
            return AreaOption(getCode(it).orEmpty(), getName(it).orEmpty())
        }
    }
    return null
}

/**
 * 预览
 */
@Preview(showBackground = true, backgroundColor = 0xFFF8F9FB)
@Composable
private fun MineAfterSalePhoneComponentPreview() {
    // The model has one city with two numbers, so the card shows those numbers and a header label
    // built from that city's province, city and district names.
    val state = MineAfterSalePhoneSectionUiModel(
        "section_14",
        title = "售后电话",
        cityList = listOf(
            MineAfterSaleCityUiModel(
                "广州市",
                "广东省",
                "天河区",
                listOf("020-88888888", "400-888-8888"),
                "9:00-18:00"
            )
        ),
        defaultPhoneList = listOf("400-000-0000"),
        workTime = "9:00-18:00",
        useAreaPicker = true
    )
    MineAfterSalePhoneComponent(state, Modifier.padding(horizontal = 12.dp))
}

/**
 * 地区选择弹框预览
 */
@Preview(showBackground = true, backgroundColor = 0xFFF8F9FB)
@Composable
private fun AfterSaleCityPickerDialogPreview() {
    // Five rows spread over two province codes give the dialog several provinces, cities and
    // districts to exercise the column filtering.
    val areas = listOf(
        MineAfterSalePhoneAreaBean(
            provinceCode = "44",
            provinceName = "广东省",
            cityCode = "4401",
            cityName = "广州市",
            areaCode = "440106",
            areaName = "天河区",
            areaFullName = "广东省广州市天河区"
        ),
        MineAfterSalePhoneAreaBean(
            provinceCode = "44",
            provinceName = "广东省",
            cityCode = "4401",
            cityName = "广州市",
            areaCode = "440105",
            areaName = "海珠区",
            areaFullName = "广东省广州市海珠区"
        ),
        MineAfterSalePhoneAreaBean(
            provinceCode = "44",
            provinceName = "广东省",
            cityCode = "4403",
            cityName = "深圳市",
            areaCode = "440305",
            areaName = "南山区",
            areaFullName = "广东省深圳市南山区"
        ),
        MineAfterSalePhoneAreaBean(
            provinceCode = "44",
            provinceName = "广东省",
            cityCode = "4403",
            cityName = "深圳市",
            areaCode = "440304",
            areaName = "福田区",
            areaFullName = "广东省深圳市福田区"
        ),
        MineAfterSalePhoneAreaBean(
            provinceCode = "11",
            provinceName = "北京市",
            cityCode = "1101",
            cityName = "北京市",
            areaCode = "110101",
            areaName = "东城区",
            areaFullName = "北京市北京市东城区"
        )
    )
    // The passed codes match the first row, so the dialog opens with that province, city and
    // district preselected; zbid is blank here.
    AfterSaleCityPickerDialog(
        areas = areas,
        ipProvinceCode = "44",
        ipCityCode = "4401",
        ipAreaCode = "440106",
        ipProvinceName = "广东省",
        ipCityName = "广州市",
        ipAreaName = "天河区",
        zbid = "",
        onSelected = { _, _, _, _, _, _ -> },
        onDismiss = {}
    )
}
