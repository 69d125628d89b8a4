/*
 * Plain entity held in one row of CACHE_MODEL. CacheModelDao maps its four fields to the table's
 * columns, and the id is null until an insert assigns the row ID.
 */
package de.rennemex.mlfbase;

/**
 * greenDAO entity: the data of one module load, kept as the server sent it.
 */
public class CacheModel {
    /**
     * Null until inserted; CacheModelDao.updateKeyAfterInsert then fills it from the row ID.
     */
    private Long id;
    private String featureName;
    private String category;
    private String data;

    public CacheModel(Long id, String featureName, String category, String data) {
        this.id = id;
        this.featureName = featureName;
        this.category = category;
        this.data = data;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getFeatureName() { return featureName; }
    public void setFeatureName(String featureName) { this.featureName = featureName; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
