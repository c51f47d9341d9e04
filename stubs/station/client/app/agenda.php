[
  {"artist": "The Night Riders", "dates": "18/12/2026 Paris, 19/12/2026 Lyon"},
  {"artist": "Iron Valley", "dates": "22/01/2027 Lille"}
]
