package se.priratia.clean.remote.todolist;

import se.priratia.entities.BaseEntity;

/**
 * A todo item as the todo requests send it (todo/v2/update), identified by its UUID.
 */
public class TodoDto extends BaseEntity<java.util.UUID> {
    private static final long serialVersionUID = 1L;

    @Override
    public String getUniqueKey() {
        return super.getUniqueKey(getClass().getSimpleName());
    }
}
