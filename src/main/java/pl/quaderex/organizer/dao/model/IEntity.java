/*
 * Save hook: each model prepares its linked child rows before it is written.
 */
package pl.quaderex.organizer.dao.model;

public interface IEntity {
    void prepareSave();
}
