/*
 * Edits one shopping plan in a form: a new one, or an existing one chosen by the "plan_id" extra.
 * initData picks the mode and, when editing, fills the form from the matching plan in
 * ShoppingPlanManager. initView wires the spinners, the date-then-time picker, the image picker
 * and the save and delete buttons. The chosen time and image are held in selectedTimeMillis and
 * imageUri until savePlan copies them and the other inputs onto a bean, hands it to
 * ShoppingPlanManager and closes the screen.
 */
package com.fenvedex.njsqp.shoppingplan

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowInsetsCompat
import com.bumptech.glide.Glide
import com.vellevik.lib_base.base.BaseActivity
import com.norvovia.databinding.ActivityShoppingPlanEditBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import plan.ShoppingPlanBean
import plan.ShoppingPlanManager

class ShoppingPlanEditActivity : BaseActivity<ShoppingPlanViewModel, ActivityShoppingPlanEditBinding>() {

    /**
     * Null or empty means add mode; both initData and savePlan branch on this rather than on plan.
     */
    private var planId: String? = null
    /**
     * The stored plan whose id matches planId. It is null in add mode or when no stored plan has
     * that id, and savePlan edits it in place when it is present.
     */
    private var plan: ShoppingPlanBean? = null
    /**
     * 0 means no time has been chosen: showDatePicker then starts from now, and fillForm leaves
     * the time label as it is.
     */
    private var selectedTimeMillis: Long = 0
    /**
     * An empty string means no image; fillForm only loads into ivImage when this is non-empty.
     */
    private var imageUri: String = ""

    /**
     * Category is saved by label, so renaming an entry here stops fillForm from matching plans
     * already saved under the old label.
     */
    private val categories = arrayOf("日常", "零食", "家电", "美妆")
    /**
     * Priority and status are saved as spinner positions, so the order of these arrays defines the
     * stored values; for example, priority 2 is the third entry.
     */
    private val priorities = arrayOf("低", "中", "高")
    private val statuses = arrayOf("未购买", "已购买", "取消")

    /**
     * Registered as a property so it exists before the activity starts, which the result API
     * requires. A cancelled pick, or one without data, leaves the current image in place.
     */
    private val imagePickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK && result.data != null) {
            val uri = result.data?.data
            if (uri != null) {
                imageUri = uri.toString()
                Glide.with(this).load(imageUri).into(binding.ivImage)
            }
        }
    }

    override fun createViewBinding(): ActivityShoppingPlanEditBinding {
        return ActivityShoppingPlanEditBinding.inflate(layoutInflater)
    }

    /**
     * Pads the root view by the system bar insets and passes the insets on unconsumed.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }

    override fun getViewModelClass(): Class<ShoppingPlanViewModel> = ShoppingPlanViewModel::class.java

    override fun initData() {
        planId = intent.getStringExtra("plan_id")
        if (planId.isNullOrEmpty()) {
            // 新增模式
            binding.btnDelete.visibility = View.GONE
        } else {
            // 编辑模式，加载现有数据
            val plans = ShoppingPlanManager.loadPlans()
            // If no stored plan has this id, plan stays null and the form stays blank, though the
            // delete button is still shown.
            plan = plans.find { it.id == planId }
            if (plan != null) {
                fillForm(plan!!)
            }
            binding.btnDelete.visibility = View.VISIBLE
        }
    }

    private fun deletePlan() {
        // Does nothing without an id, which matches add mode, where the button is hidden.
        planId?.let {
            ShoppingPlanManager.removePlan(it)
            Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun initView() {
        // 设置 Toolbar
        binding.toolbar.setNavigationOnClickListener { finish() }

        // 设置 Spinner 适配器
        binding.spinnerCategory.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, categories)
        binding.spinnerPriority.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, priorities)
        binding.spinnerStatus.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, statuses)

        // 选择时间
        binding.tvExpectTime.setOnClickListener { showDatePicker() }

        // 选择图片
        binding.ivImage.setOnClickListener { pickImage() }

        // 保存按钮
        binding.btnSave.setOnClickListener { savePlan() }
        // 删除按钮
        binding.btnDelete.setOnClickListener { deletePlan() }
    }

    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        // Reopening the picker starts from the time chosen before, instead of now.
        if (selectedTimeMillis > 0) calendar.timeInMillis = selectedTimeMillis

        // The time dialog opens only after a date is accepted, so cancelling either dialog leaves
        // selectedTimeMillis unchanged. The date callback's month is zero-based like
        // Calendar.MONTH and is passed to calendar.set as it is.
        val datePicker = DatePickerDialog(
            this,
            { _, year, monthOfYear, dayOfMonth ->
                val timePicker = TimePickerDialog(
                    this,
                    { _, hourOfDay, minuteOfHour ->
                        calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour)
                        // calendar.set keeps the old seconds and milliseconds. On a first pick
                        // these are from the moment the dialog opened: picking 10:30 at
                        // 09:12:45.300 stores 10:30:45.300.
                        selectedTimeMillis = calendar.timeInMillis
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                        // Uses the same pattern as fillForm, so a loaded time and a freshly picked
                        // time display alike.
                        binding.tvExpectTime.text = sdf.format(Date(selectedTimeMillis))
                    },
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    true
                )
                timePicker.show()
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePicker.show()
    }

    private fun pickImage() {
        // Asks a gallery app for an image from external storage; the result arrives in
        // imagePickerLauncher.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        imagePickerLauncher.launch(intent)
    }

    private fun savePlan() {
        val name = binding.etName.text.toString().trim()
        if (name.isEmpty()) {
            Toast.makeText(this, "请输入商品名称", Toast.LENGTH_SHORT).show()
            return
        }
        // Blank or non-integer input falls back to 1: "" and "2.5" both give 1, while "-3" parses
        // as -3.
        val quantity = binding.etQuantity.text.toString().trim().toIntOrNull() ?: 1
        // Category is stored as its label, not its index, unlike priority and status below.
        val category = categories[binding.spinnerCategory.selectedItemPosition]
        val priority = binding.spinnerPriority.selectedItemPosition
        val status = binding.spinnerStatus.selectedItemPosition
        val remark = binding.etRemark.text.toString().trim()

        // In edit mode the loaded bean is updated in place, so fields not set here, such as id,
        // keep their stored values.
        val newPlan = plan ?: ShoppingPlanBean()
        newPlan.name = name
        newPlan.quantity = quantity
        newPlan.category = category
        newPlan.priority = priority
        newPlan.status = status
        newPlan.remark = remark
        newPlan.expectTime = selectedTimeMillis
        newPlan.imagePath = imageUri

        // Add or update is chosen by whether an id was passed in, the same test initData used to
        // pick the mode.
        if (planId.isNullOrEmpty()) {
            ShoppingPlanManager.addPlan(newPlan)
        } else {
            ShoppingPlanManager.updatePlan(newPlan)
        }
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
        finish()
    }

    private fun fillForm(bean: ShoppingPlanBean) {
        binding.etName.setText(bean.name)
        binding.etQuantity.setText(bean.quantity.toString())
        binding.etRemark.setText(bean.remark)
        val categoryIndex = categories.indexOf(bean.category)
        // A label that is not in categories leaves the spinner on its default first entry, which
        // savePlan would then write back.
        if (categoryIndex >= 0) binding.spinnerCategory.setSelection(categoryIndex)
        // Priority and status are used directly as positions and must fall within the arrays'
        // ranges.
        binding.spinnerPriority.setSelection(bean.priority)
        binding.spinnerStatus.setSelection(bean.status)
        // Copying these into the fields lets a save with no changes keep the stored time and
        // image.
        selectedTimeMillis = bean.expectTime
        if (selectedTimeMillis > 0) {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            binding.tvExpectTime.text = sdf.format(Date(selectedTimeMillis))
        }
        imageUri = bean.imagePath
        if (imageUri.isNotEmpty()) {
            Glide.with(this).load(imageUri).into(binding.ivImage)
        }
    }
}
