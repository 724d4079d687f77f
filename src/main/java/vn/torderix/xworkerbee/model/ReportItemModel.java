package vn.torderix.xworkerbee.model;

/**
 * One labelled value of the report summary. Built by hand, not by Gson.
 */
public class ReportItemModel {

    private String title;
    private Double value;

    public ReportItemModel(String title, Double value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public Double getValue() {
        return value;
    }

}
