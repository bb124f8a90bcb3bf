package com.torratia.windows.gui;

//---------------------------------------------------------------------------------------------
// Событие нажатия или движения.
public enum TouchEvent {
    /**
     * Secondary events refer to a second pointer in a multi-touch gesture.
     */
    Event_Up,               // нажатие отпущено
    Event_Down,             // юзер нажал
    Event_Move,             // движение юзера
    Event_Secondary_Up,     // отпустил второй палец
    Event_Secondary_Down,   // нажал вторым пальцем
    Event_Secondary_Move,   // двигается вторым пальцем
}
//---------------------------------------------------------------------------------------------
