/*
 * Pairs a Local with a count of new messages. Both can be replaced through setters, and the count
 * is not checked, so any int, including a negative one, is accepted.
 */
package welmevan.com.lisboacool.model;

import java.io.Serializable;

public class EspacoDono implements Serializable {

    private Local local;
    private int totalMsgNovas;

    public EspacoDono(Local local, int totalMsgNovas){
        this.local = local;
        this.totalMsgNovas = totalMsgNovas;
    }

    public Local getLocal() {
        return local;
    }

    public void setLocal(Local local) {
        this.local = local;
    }

    public int getTotalMsgNovas() {
        return totalMsgNovas;
    }

    public void setTotalMsgNovas(int totalMsgNovas) {
        this.totalMsgNovas = totalMsgNovas;
    }


}
