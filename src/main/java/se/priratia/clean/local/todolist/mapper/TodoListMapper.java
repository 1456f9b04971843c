package se.priratia.clean.local.todolist.mapper;

import se.priratia.clean.local.todolist.database.model.LocalTodoEntity;
import se.priratia.clean.presentation.todolist.entity.TodoEntity;

/**
 * Maps todo items between the local store and the app.
 */
public class TodoListMapper {
    /**
     * A null argument throws NullPointerException on the first getter call.
     */
    public TodoEntity mapFromLocal(LocalTodoEntity local) {
        TodoEntity todo = new TodoEntity();
        todo.setId(local.getId());
        todo.setTitle(local.getTitle());
        todo.setDone(local.isDone());
        return todo;
    }

    /**
     * Only the id, the title and the done flag are set on the new local object. Any other field it
     * has is not touched here.
     */
    public LocalTodoEntity mapToLocal(TodoEntity todo) {
        LocalTodoEntity local = new LocalTodoEntity();
        local.setId(todo.getId());
        local.setTitle(todo.getTitle());
        local.setDone(todo.isDone());
        return local;
    }
}
