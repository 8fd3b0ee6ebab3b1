/*
 * Holds one boolean. Lombok's @Getter generates isUpdate, and there is no setter.
 */
package welmevan.com.lisboacool.events;

import lombok.Getter;

@Getter
public class UserUpdateEvent {

    private boolean update;

    public UserUpdateEvent(boolean update) {
        this.update = update;
    }
}
