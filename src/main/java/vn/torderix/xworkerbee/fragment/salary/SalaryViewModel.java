/*
 * Holds three activity-scoped LiveData channels for the salary fragments: the selected record,
 * back presses and refresh requests. The Boolean values are never read by observers.
 */
package vn.torderix.xworkerbee.fragment.salary;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import vn.torderix.xworkerbee.model.SalaryModel;

public class SalaryViewModel extends ViewModel {
    public MutableLiveData<SalaryModel> salaryModelMutableLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> backPressMutableLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> refreshMutableLiveData = new MutableLiveData<>();
}
