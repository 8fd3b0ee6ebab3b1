/*
 * Wraps one Roteiro. Lombok's @Getter generates getRoteiro, and there is no setter.
 */
package welmevan.com.lisboacool.events;

import welmevan.com.lisboacool.model.Roteiro;

import lombok.Getter;

@Getter
public class RemoveRoteiroEvent {

    private Roteiro roteiro;

    public RemoveRoteiroEvent(Roteiro roteiro){
        this.roteiro = roteiro;
    }
}
