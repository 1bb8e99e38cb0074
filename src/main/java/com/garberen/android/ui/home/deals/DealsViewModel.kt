/*
 * Fetches deals once through the repository and exposes them as LiveData: the filtered list,
 * categories, featured deals, a loading flag and errors. filteredDeals is a mediator recomputed
 * whenever either the raw deal list or the selected category changes, so callers only ever change
 * the selection. A fetch starts from getFilteredDeals while no deals have arrived.
 */
package com.garberen.android.ui.home.deals

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.garberen.android.api.deals.DealsRepository
import com.garberen.android.api.deals.DealsResponse
import com.garberen.android.model.Category
import com.garberen.android.model.Deal
import com.garberen.android.util.ErrorLiveData
import com.garberen.android.util.ViewUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * filteredDeals is the full deal list narrowed by the selected category; featuredDealsLive holds
 * only deals flagged featured, whatever the category.
 */
class DealsViewModel : ViewModel() {

    private val repository = DealsRepository.instance()

    private val dealsLive = MutableLiveData<List<Deal>>()
    private val categoriesLive = MutableLiveData<List<Category>>()
    private val selectedCategoryLive = MutableLiveData<Category>()
    private val featuredDealsLive = MutableLiveData<List<Deal>>()
    private val filteredDeals = MediatorLiveData<List<Deal>>()
    private val loading = MutableLiveData<Boolean>()
    private val errorMessage = ErrorLiveData<String>()

    init {
        // The selection is set before the sources are added, so the first deal emission is
        // filtered as "all".
        selectedCategoryLive.value = Category.all()
        loading.value = false
        filteredDeals.addSource(dealsLive, object : Observer<List<Deal>> {
            override fun onChanged(deals: List<Deal>?) {
                this@DealsViewModel.filteredDeals.value = filterDeals(deals, selectedCategoryLive.value)
            }
        })
        filteredDeals.addSource(selectedCategoryLive, object : Observer<Category> {
            override fun onChanged(selectedCategory: Category?) {
                this@DealsViewModel.filteredDeals.value = filterDeals(dealsLive.value, selectedCategory)
            }
        })
    }

    fun getFilteredDeals(): LiveData<List<Deal>> {
        // dealsLive is set only by a successful response with a body, so each call before that
        // happens starts a request.
        if (dealsLive.value == null) loadDeals()
        return filteredDeals
    }

    fun getCategories(): LiveData<List<Category>> {
        return categoriesLive
    }

    fun getFeaturedDeals(): LiveData<List<Deal>> {
        return featuredDealsLive
    }

    fun getLoading(): LiveData<Boolean> {
        return loading
    }

    fun getErrorMessage(): ErrorLiveData<String> {
        return errorMessage
    }

    fun selectCategory(category: Category) {
        selectedCategoryLive.value = category
    }

    /**
     * Null deals give an empty list, and a null or "all" category returns the list unchanged.
     * Otherwise a deal's category string is matched against the category name; for a category
     * named "Dining", only deals whose category is "Dining" are kept.
     */
    private fun filterDeals(deals: List<Deal>?, category: Category?): List<Deal> {
        return when {
            deals == null -> emptyList()
            category == null || category == Category.all() -> deals
            else -> deals.filter { it.category == category.name }
        }
    }

    private fun loadDeals() {
        loading.value = true
        // Retrofit's enqueue calls back on the Android main thread, which is why the callbacks can
        // assign values directly.
        repository.deals().enqueue(object : Callback<DealsResponse> {
            override fun onResponse(call: Call<DealsResponse>, response: Response<DealsResponse>) {
                loading.value = false
                if (response.isSuccessful) {
                    response.body()?.let {
                        dealsLive.value = it.deals
                        categoriesLive.value = it.categories
                        // Featured deals come from the full list, so they ignore the selected
                        // category.
                        featuredDealsLive.value = it.deals.filter { deal -> deal.featured }
                    } ?: run {
                        // A successful response with no body sets the error to null, as onFailure
                        // does.
                        errorMessage.value = null
                    }
                } else {
                    // Failure
                    errorMessage.value = ViewUtils.errorMessage(response)
                }
            }

            override fun onFailure(call: Call<DealsResponse>, t: Throwable) {
                loading.value = false
                errorMessage.value = null
            }
        })
    }

}
